/*
 * Fetches every pool match from the PASSENGER_PoolLookup_Match_GetAll endpoint and hands the
 * parsed list to a Listener. The base request gets the endpoint, empty parameters and the
 * listener. The type from getResponseDataType describes the reply as ResponseData.
 * onReceivedResponse passes a parsed reply to onSuccess, and onReceivedException sends errors to
 * onFailure.
 */
package com.zalretro.passenger.controller.network.booking.pool

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.google.gson.annotations.SerializedName
import com.zalretro.network.c.Message
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.i.Response
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import com.zalretro.passenger.ride.RideMatch
import java.lang.reflect.Type

class PoolMatchesGetAllRequest : SplytBaseRequest<PoolMatchesGetAllRequest.Parameters, PoolMatchesGetAllRequest.ResponseData, PoolMatchesGetAllRequest.Listener> {
    /**
     * Declares no fields, so this request adds no parameters of its own.
     */
    class Parameters(): com.zalretro.network.c.Parameters()
    class ResponseData: com.zalretro.network.c.Response {
        /**
         * Stays null when the reply has no "matches" key, so callers must handle null as well as
         * an empty list.
         */
        @SerializedName("matches")
        var matches: List<RideMatch>? = null
    }

    abstract class Listener: Message() {
        abstract fun onSuccess(data: ResponseData)
        open fun onFailure(exception: NetworkException?): Boolean {
            return false
        }
    }

    constructor(
        context: Context?,
        parameters: Parameters,
        delegate: Listener
    ) : super(context, SplytEndpoint.PASSENGER_PoolLookup_Match_GetAll, parameters, delegate)

    override fun getResponseDataType(): Type {
        // The anonymous TypeToken subclass keeps the generic ResponseData type available at
        // runtime.
        return object : TypeToken<ResponseData>() {}.type
    }

    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        // The local copy lets the null check smart-cast the listener, and the check and the call
        // then use the same value.
        val delegate = delegate
        // A null reply or a missing listener ends here quietly, so onSuccess never gets null.
        if (data == null || delegate == null) {
            return
        }

        delegate.onSuccess(data)
    }

    /**
     * Callback method called when an exception happened during the request.
     * :param: exception The exception that has occured during the request.
     */
    override fun onReceivedException(exception: NetworkException?): Boolean {
        // Returns what the listener's onFailure returns, which is false by default. With no
        // listener, the null from ?. is not equal to true, so the result is false.
        return delegate?.onFailure(exception) == true
    }
}
