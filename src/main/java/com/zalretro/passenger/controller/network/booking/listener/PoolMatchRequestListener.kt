/*
 * Carries the pool-lookup match event for SplytEndpoint.PASSENGER_PoolLookup_Match to the given
 * delegate, using getParametersType to tell the shared base listener which payload class to fill.
 */
package com.zalretro.passenger.controller.network.booking.listener

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.c.RequestListener
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRemoteRequestListener
import com.zalretro.passenger.ride.RideMatch
import java.lang.reflect.Type

class PoolMatchRequestListener : SplytBaseRemoteRequestListener<PoolMatchRequestListener.Parameters> {

    constructor(delegate: RequestListener<PoolMatchRequestListener.Parameters>)
        : super(SplytEndpoint.PASSENGER_PoolLookup_Match, delegate)

    override fun getParametersType(): Type {
        return object : TypeToken<PoolMatchRequestListener.Parameters>() {}.type
    }

    class Parameters
        : com.zalretro.network.c.Parameters() {
        // Holds the "match" JSON object as a RideMatch, and it stays null when the key is missing.
        @SerializedName("match")
        var match: RideMatch? = null
    }
}
