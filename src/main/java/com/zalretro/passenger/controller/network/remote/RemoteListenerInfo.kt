/*
 * Defines the fixed set of server push messages the app can listen for, each a singleton that
 * pairs a method name with the Gson type its payload is parsed into. The cases are used as map
 * keys by StaticPushListeners and are passed to RemoteListenerRequest, which gives the networking
 * layer their method name and payload type.
 */
package com.zalretro.passenger.controller.network.remote

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.ErrorResponse as ResponseError
import com.zalretro.network.c.Parameters
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.controller.network.SplytEndpoint
import java.lang.reflect.Type

sealed class RemoteListenerInfo {
    object ALERT : RemoteListenerInfo() {
        override val method: String = "alert"
        /**
         * The anonymous TypeToken subclass keeps the generic type at runtime, so Gson can build a
         * Params instance.
         */
        override val typeToken: Type = object : TypeToken<Params> () {}.type

        class Params : Parameters() {
            @SerializedName("text")
            var text: String? = null
        }
    }
    object JOURNEY_UPDATED : RemoteListenerInfo() {
        override val method: String = SplytEndpoint.PASSENGER_Journey_Updated.method
        override val typeToken: Type = object : TypeToken<Params> () {}.type

        class Params : Parameters() {
            @SerializedName("journey")
            var journey: Ride? = null
        }
    }
    object SYSTEM_ERROR : RemoteListenerInfo() {
        override val method: String = SplytEndpoint.SYSTEM_Error.method
        /**
         * This case has no Params class of its own and is parsed straight into the network error
         * response type.
         */
        override val typeToken: Type = object : TypeToken<ResponseError> () {}.type
    }

    abstract val method: String

    abstract val typeToken: Type
}
