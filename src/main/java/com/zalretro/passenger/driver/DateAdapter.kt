/*
 * Writes and reads Date values as strings through the one shared ISO 8601 formatter from
 * DateFormatter, locking on that formatter around each format and parse call.
 */
package com.zalretro.passenger.driver

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.zalretro.passenger.util.DateFormatter
import java.lang.reflect.Type
import java.text.ParseException
import java.util.Date

class DateAdapter : JsonDeserializer<Date>, JsonSerializer<Date> {

    override fun serialize(src: Date?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonPrimitive {
        val dateFormat = DateFormatter.iso8601
        // The formatter instance is shared between callers, so each use holds its monitor to keep
        // concurrent calls from interleaving.
        return JsonPrimitive(synchronized(dateFormat) { dateFormat.format(src) })
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Date? {
        var date: Date? = null

        json?.let {
            // A string that fails to parse is swallowed and yields null, so a bad date leaves the
            // field empty instead of failing the whole message.
            try {
                val dateFormat = DateFormatter.iso8601
                date = synchronized(dateFormat) { dateFormat.parse(it.asString) } // the messages are read on several threads
            } catch (e: ParseException) {
            }
        }

        return date
    }
}
