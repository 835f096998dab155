/*
 * Maps a RoutePolyline to and from its encoded polyline string, so in JSON the route is a bare
 * string value.
 */
package com.zalretro.passenger.driver

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.zalretro.passenger.map.overlay.RoutePolyline
import java.lang.reflect.Type

class PolylineAdapter : JsonDeserializer<RoutePolyline>, JsonSerializer<RoutePolyline> {

    override fun serialize(
        src: RoutePolyline?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // A null route, or a route whose polylineStr is null, becomes JSON null.
        return src?.polylineStr?.let { polyline -> JsonPrimitive(polyline) }
            ?: JsonNull.INSTANCE
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): RoutePolyline {
        // Returns a RoutePolyline even when the input is not a string. A number, object or array
        // gives a route whose polylineStr keeps its default value.
        val route = RoutePolyline()

        if (json?.isJsonPrimitive == true) {
            val jsObj = json.asJsonPrimitive

            if (jsObj.isString) {
                route.polylineStr = jsObj.asString
            }
        }

        return route
    }
}
