/*
 * Carries the journey-created event for SplytEndpoint.PASSENGER_Journey_Created and passes each
 * payload, typed by getParametersType, to the delegate through the shared base listener.
 */
package com.zalretro.passenger.controller.network.booking.listener

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.c.RequestListener
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRemoteRequestListener
import java.lang.reflect.Type

class NewJourneyListener : SplytBaseRemoteRequestListener<NewJourneyListener.Parameters> {

    constructor(delegate: RequestListener<NewJourneyListener.Parameters>)
        : super(SplytEndpoint.PASSENGER_Journey_Created, delegate)

    override fun getParametersType(): Type {
        return object : TypeToken<NewJourneyListener.Parameters>() {}.type
    }

    class Parameters
        : com.zalretro.network.c.Parameters() {
        // Holds the JSON "journey" object as a Ride, and it stays null if the event lacks that
        // key.
        @SerializedName("journey")
        var journey: Ride? = null
    }
}
