/*
 * Fetches the passenger's current pool lookup and passes the parsed TripRoute wrapper to a
 * Listener. It follows the same flow as the driver lookup: empty Parameters go to the endpoint,
 * and getResponseDataType tells the base request to parse into ResponseData. The callbacks only
 * forward to the delegate.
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
import com.zalretro.passenger.booking.TripRoute
import java.lang.reflect.Type

class GetCurrentPoolLookupRequest(
    context: Context,
    parameters: Parameters,
    delegate: GetCurrentPoolLookupRequest.Listener
) : SplytBaseRequest<GetCurrentPoolLookupRequest.Parameters, GetCurrentPoolLookupRequest.ResponseData, GetCurrentPoolLookupRequest.Listener>(
    context,
    SplytEndpoint.PASSENGER_PoolLookup_GetCurrent,
    parameters,
    delegate
) {
    override fun getResponseDataType(): Type {
        // The anonymous subclass preserves ResponseData's type so Gson can deserialise into it.
        return object : TypeToken<ResponseData>() {}.type
    }

    override fun onReceivedResponse(response: Response, data: ResponseData?) {
        // The null check guards the non-null onSuccess parameter; a missing payload produces no
        // callback.
        data?.let { delegate?.onSuccess(it) }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        // Returns false when no delegate is set, otherwise the listener's answer.
        return delegate?.onFailure(exception) ?: false
    }

    class Parameters : RequestParameters()

    class ResponseData : ResponsePayload {
        /**
         * Null when the reply has no "pool" key, even on success.
         */
        @SerializedName("pool")
        var pool: TripRoute? = null
    }

    abstract class Listener : Message() {
        abstract fun onSuccess(data: GetCurrentPoolLookupRequest.ResponseData)
        open fun onFailure(exception: NetworkException?) = false
    }
}
