/*
 * Reads raw resources, streams and files into strings or byte arrays, and writes strings or bytes
 * to files. loadJsonList is built on readRawResource and readStream, and maps each element of a
 * JSON array resource with the application's shared Gson. readStream and readFileBytes log
 * IOExceptions and return what they have instead of throwing. The write methods pass IOException
 * on to the caller and close their stream through closeQuietly.
 */
package com.zalretro.passenger.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.zalretro.passenger.SplytApplication
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.StringWriter

object IoUtils {
    /**
     * Returns an empty list when mapper is null. asJsonArray throws IllegalStateException when the
     * resource's root is not a JSON array, so such content never reaches the empty-list return.
     */
    fun <T> loadJsonList(context: Context, rawResourceId: Int, mapper: ((Gson, JsonElement) -> T)?): List<T> {
        val results = ArrayList<T>()
        val serializedString = readRawResource(context, rawResourceId)
        val rootElement = JsonParser().parse(serializedString).asJsonArray
        if (rootElement != null && rootElement.isJsonArray) {
            mapper?.let { mapperFunction ->
                for (jsonElement in rootElement.asJsonArray) {
                    results.add(mapperFunction(SplytApplication.gson, jsonElement))
                }
            }
        }

        return results
    }

    fun readRawResource(context: Context, rawResourceId: Int): String {
        val resourceStream = context.resources.openRawResource(rawResourceId)
        return readStream(resourceStream)
    }

    /**
     * Decodes the stream as UTF-8 in chunks of 1024 characters. The given stream is closed in
     * every case. If reading fails partway, the error is logged and the text read up to that point
     * is returned.
     */
    fun readStream(inputStream: InputStream): String {
        val writer = StringWriter()
        val buffer = CharArray(1024)
        try {
            val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
            var count: Int
            while (true) {
                count = reader.read(buffer)
                if (count == -1) {
                    break
                }
                writer.write(buffer, 0, count)
            }
        } catch (e: IOException) {
            Logger.log("Unable to read input stream.", e)
        } finally {
            try {
                inputStream.close()
            } catch (e: IOException) {
                Logger.log("Unable to close input stream.", e)
            }

        }

        return writer.toString()
    }

    /**
     * The buffer is sized from file.length() before the file is opened. If the file is missing or
     * cannot be read, a zero-filled array of that size is returned.
     */
    fun readFileBytes(file: File): ByteArray {
        val contents = ByteArray(file.length().toInt())
        try {
            val `is` = BufferedInputStream(FileInputStream(file))
            `is`.read(contents, 0, contents.size)
            `is`.close()
        } catch (e: FileNotFoundException) {
            Logger.log("File not found. [" + file.toString() + "]", e)
        } catch (e: IOException) {
            Logger.log("Exception loading file. [" + file.toString() + "]", e)
        }

        return contents
    }

    @Throws(IOException::class)
    fun writeString(data: String, file: File) {
        writeBytes(data.toByteArray(Charsets.UTF_8), file)
    }

    @Throws(IOException::class)
    fun writeBytes(data: ByteArray, file: File) {
        // Declared nullable outside the try so the finally block can run even when
        // FileOutputStream fails to open. The original exception still reaches the caller.
        var os: BufferedOutputStream? = null
        try {
            os = BufferedOutputStream(FileOutputStream(file))
            os.write(data)
            os.flush()
        } finally {
            closeQuietly(os)
        }
    }

    /**
     * Accepts null. Close failures are logged, not thrown.
     */
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            Logger.log("Unable to close stream.", e)
        }

    }
}
