/*
 * Extends the base Gson setup with this package's adapters for attachments, dates, users and route
 * polylines; it is open so SecureGson can add rules to the same builder.
 */
package com.zalretro.passenger.driver

import com.google.gson.GsonBuilder
import com.zalretro.common.model.User2
import com.zalretro.network.serialization.BaseGsonBuilder
import com.zalretro.passenger.model.TempFile
import com.zalretro.passenger.map.overlay.RoutePolyline
import java.util.Date

open class PassengerGson : BaseGsonBuilder() {
    override fun createGsonBuilder(): GsonBuilder {
        val gsonBuilder = super.createGsonBuilder()

        gsonBuilder.registerTypeAdapter(TempFile::class.java, AttachmentAdapter())
        gsonBuilder.registerTypeAdapter(Date::class.java, DateAdapter())
        // Registered for User2 exactly, so Driver and Passenger themselves keep Gson's default
        // reflective mapping.
        gsonBuilder.registerTypeAdapter(User2::class.java, UserDeserializer())
        gsonBuilder.registerTypeAdapter(RoutePolyline::class.java, PolylineAdapter())

        return gsonBuilder
    }
}
