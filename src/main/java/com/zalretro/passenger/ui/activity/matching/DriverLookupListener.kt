/*
 * Reacts to driver-lookup updates by setting a global driver-not-found flag in AppConfig;
 * onRequestReceived just forwards to handleDriverLookup.
 */
package com.zalretro.passenger.ui.activity.matching

import com.zalretro.network.c.RequestListener
import com.zalretro.passenger.controller.network.booking.listener.DriverLookupUpdatedRequestListener
import com.zalretro.passenger.booking.estimate.DriverResponse
import com.zalretro.passenger.util.AppConfig

class DriverLookupListener internal constructor() : RequestListener<DriverLookupUpdatedRequestListener.Parameters>() {
    override fun onRequestReceived(parameters: DriverLookupUpdatedRequestListener.Parameters) {
        handleDriverLookup(parameters)
    }

    fun handleDriverLookup(parameters: DriverLookupUpdatedRequestListener.Parameters) {
        // Any other status leaves the flag unchanged, so this listener never resets it to false.
        if (parameters.status == DriverResponse.DRIVER_NOT_FOUND) {
            AppConfig.setDriverNotFound(true)
        }
    }
}
