/*
 * Carries the driver-lookup-updated event for the SplytEndpoint.PASSENGER_DriverLookup_Updated
 * endpoint, which is passed to the shared base listener together with the delegate that receives
 * each payload. The payload type given by getParametersType holds a request id and a
 * DriverResponse status.
 */
package com.zalretro.passenger.controller.network.booking.listener

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.c.RequestListener
import com.zalretro.passenger.booking.estimate.DriverResponse
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRemoteRequestListener
import java.lang.reflect.Type

class DriverLookupUpdatedRequestListener constructor(delegate: RequestListener<DriverLookupUpdatedRequestListener.Parameters>) : SplytBaseRemoteRequestListener<DriverLookupUpdatedRequestListener.Parameters>(SplytEndpoint.PASSENGER_DriverLookup_Updated, delegate) {

    override fun getParametersType(): Type {
        // The anonymous TypeToken subclass records the Parameters type so the base listener can
        // build that class for each event.
        return object : TypeToken<DriverLookupUpdatedRequestListener.Parameters>() {}.type
    }

    class Parameters
        : com.zalretro.network.c.Parameters() {
        // A field whose JSON key is absent keeps its default of null, so callers must null-check
        // both values.
        @SerializedName("request_id")
        var requestId: String? = null
        @SerializedName("status")
        var status: DriverResponse? = null
    }
}
