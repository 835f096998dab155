/*
 * Asks the driver-lookup endpoint for the passenger's current lookup and hands the parsed
 * RideBooking wrapper to a Listener. The base request gets empty Parameters, so the request sends
 * no fields of its own. The base request parses the reply into ResponseData via
 * getResponseDataType, and both callbacks only forward to the delegate.
 */
package com.zalretro.passenger.controller.network.lookup

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.i.Response
import com.zalretro.network.c.Message
import com.zalretro.network.c.Parameters as RequestParameters
import com.zalretro.network.c.Response as ResponsePayload
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import com.zalretro.passenger.booking.RideBooking
import java.lang.reflect.Type

class GetCurrentDriverLookupRequest(
    context: Context,
    parameters: Parameters,
    delegate: GetCurrentDriverLookupRequest.Listener
) : SplytBaseRequest<GetCurrentDriverLookupRequest.Parameters, GetCurrentDriverLookupRequest.ResponseData, GetCurrentDriverLookupRequest.Listener>(
    context,
    SplytEndpoint.PASSENGER_DriverLookup_GetCurrent,
    parameters,
    delegate
) {
    override fun getResponseDataType(): Type {
        // The TypeToken subclass keeps ResponseData's type at runtime for Gson.
        return object : TypeToken<ResponseData>() {}.type
    }

    /**
     * Unlike the location requests, the response parameter here is non-null.
     */
    override fun onReceivedResponse(response: Response, data: ResponseData?) {
        // The let guard is needed because Listener.onSuccess takes a non-null ResponseData; a null
        // payload means no callback at all.
        data?.let { delegate?.onSuccess(it) }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        // The delegate's Boolean passes through; without a delegate the result is false.
        return delegate?.onFailure(exception) ?: false
    }

    class Parameters : RequestParameters()

    class ResponseData : ResponsePayload {
        /**
         * Null when the reply lacks "driver_lookup", so a successful call can still carry no
         * booking.
         */
        @SerializedName("driver_lookup")
        var driverLookup: RideBooking? = null
    }

    abstract class Listener : Message() {
        abstract fun onSuccess(data: GetCurrentDriverLookupRequest.ResponseData)
        open fun onFailure(exception: NetworkException?) = false
    }
}
