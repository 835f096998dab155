/*
 * Fetches the passenger's prebooked journeys from the prebook-list endpoint and hands them to a
 * Listener. No parameters are sent. The reply is parsed into ResponseData, whose list holds the
 * journeys found under "prebook_driver_lookups". Failures are routed to the listener's onFailure.
 */
package com.zalretro.passenger.controller.network.rides.prebook

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.c.Response as BaseResponse
import com.zalretro.network.c.Message as RequestListener
import com.zalretro.network.c.Parameters as RequestParameters
import com.zalretro.network.i.Response
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import com.zalretro.passenger.journey.Journey
import java.lang.reflect.Type

class PrebookGetListRequest(
    context: Context,
    parameters: Parameters,
    delegate: Listener
) : SplytBaseRequest<PrebookGetListRequest.Parameters, PrebookGetListRequest.ResponseData, PrebookGetListRequest.Listener>(
    context,
    SplytEndpoint.PASSENGER_PREBOOK_LIST,
    parameters,
    delegate
) {
    class Parameters : RequestParameters() {
        // no parameters
    }

    class ResponseData : BaseResponse {
        /**
         * Stays null when the reply lacks the key, so callers must handle a null list as well as
         * an empty one.
         */
        @SerializedName("prebook_driver_lookups")
        var list: List<Journey>? = null
    }

    abstract class Listener : RequestListener() {
        abstract fun onSuccess(data: ResponseData)
        open fun onFailure(exception: NetworkException?): Boolean = false
    }

    override fun getResponseDataType(): Type = object : TypeToken<ResponseData>() {}.type

    override fun onReceivedResponse(response: Response, data: ResponseData?) {
        // As in the cancel request, a null body means onSuccess is not called.
        data?.let {
            delegate?.onSuccess(it)
        }
    }

    /**
     * Returns the listener's answer, or false when no delegate is set.
     */
    override fun onReceivedException(exception: NetworkException?): Boolean =
        delegate?.onFailure(exception) ?: false
}
