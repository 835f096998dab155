/*
 * Turns a TempFile into a JSON object with the file's name under "filename" and its Base64-encoded
 * contents under "data". If the source, its file or the file on disk is missing, the result is an
 * empty object, not JSON null.
 */
package com.zalretro.passenger.driver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.zalretro.passenger.model.TempFile
import com.zalretro.passenger.util.Base64Encoder
import com.zalretro.passenger.util.IoUtils as FileUtil
import java.lang.reflect.Type

class AttachmentAdapter : JsonSerializer<TempFile> {
    companion object {
        private const val KEY_FILE_NAME = "filename"
        private const val KEY_DATA = "data"
    }

    override fun serialize(
        src: TempFile?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        val jsObj = JsonObject()

        src?.file.let { file ->
            if (file?.exists() == true) {
                jsObj.add(KEY_FILE_NAME, JsonPrimitive(file.name))

                // The whole file is read into memory before encoding, so memory use and output
                // grow with the file's size.
                val fileData = FileUtil.readFileBytes(file)
                val fileDataBase64 = Base64Encoder.encode(fileData)

                jsObj.add(KEY_DATA, JsonPrimitive(fileDataBase64))
            }
        }

        return jsObj
    }
}
