/*
 * Loads the passenger's current journey from PASSENGER_Journey_Current_Get, sending no parameters,
 * and delivers it as a Ride inside ResponseData. A non-null body goes to onSuccess even when
 * journey itself is null, so listeners must check it; a null body calls nothing. An exception goes
 * to onFailure, whose result is returned to the base class; that result is false by default or
 * when there is no delegate.
 */
package com.zalretro.passenger.controller.network.booking

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.c.Message
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.i.Response as ApiResponse
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import java.lang.reflect.Type

class GetCurrentJourneyRequest(
    context: Context,
    parameters: Parameters,
    delegate: Listener
) : SplytBaseRequest<GetCurrentJourneyRequest.Parameters, GetCurrentJourneyRequest.ResponseData, GetCurrentJourneyRequest.Listener>(
    context,
    SplytEndpoint.PASSENGER_Journey_Current_Get,
    parameters,
    delegate
) {
    /**
     * The TypeToken keeps the generic type so Gson can parse ResponseData.
     */
    override fun getResponseDataType(): Type
        = object : TypeToken<ResponseData>() {}.type

    class Parameters : com.zalretro.network.c.Parameters()
    class ResponseData : com.zalretro.network.c.Response {
        /**
         * Null when the response has no journey field.
         */
        @SerializedName("journey")
        var journey: Ride? = null
    }

    override fun onReceivedResponse(response: ApiResponse, data: ResponseData?) {
        if (data != null) {
            delegate?.onSuccess(data)
        }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        return delegate?.onFailure(exception) ?: false
    }

    abstract class Listener : Message() {
        abstract fun onSuccess(data: ResponseData)
        open fun onFailure(exception: NetworkException?): Boolean {
            return false
        }
    }
}
