package com.zalretro.passenger.model

import com.zalretro.passenger.SplytApplication

/**
 * Passing another RideOptions copies both fields; null gives empty options.
 */
class RideOptions(o: RideOptions? = null) {
    var rideType: RideType? = o?.rideType
    var paymentMethodId: String? = o?.paymentMethodId

    /**
     * Copies this object by a round trip through its JSON tree.
     */
    fun cloneObject(): RideOptions {
        return SplytApplication.gson.fromJson(SplytApplication.gson.toJsonTree(this), RideOptions::class.java)
    }
}
