/*
 * Cancels a prebooked offer through the passenger prebook-cancel endpoint and reports the outcome
 * to a Listener. The offer id and a type string become the request parameters. The reply is parsed
 * into an empty ResponseData, and on success the listener gets back the id it sent, together with
 * that data.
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
import java.lang.reflect.Type

class PrebookCancelRequest(
    context: Context,
    parameters: Parameters,
    delegate: Listener
) : SplytBaseRequest<PrebookCancelRequest.Parameters, PrebookCancelRequest.ResponseData, PrebookCancelRequest.Listener>(
    context,
    SplytEndpoint.PASSENGER_PREBOOK_CANCEL,
    parameters,
    delegate
) {
    /**
     * The id is sent under the JSON key "_id", and type falls back to "driver-lookup" when the
     * caller gives none.
     */
    class Parameters(@SerializedName("_id") var offerId: String, type: String = "driver-lookup") : RequestParameters() {
        @SerializedName("type")
        var type: String = type
    }

    class ResponseData : BaseResponse

    abstract class Listener : RequestListener() {
        open fun onFailure(exception: NetworkException?): Boolean = false

        abstract fun onSuccess(offerId: String, data: ResponseData)
    }

    /**
     * The anonymous TypeToken subclass supplies the Type used to parse the reply body into
     * ResponseData.
     */
    override fun getResponseDataType(): Type = object : TypeToken<ResponseData>() {}.type

    override fun onReceivedResponse(response: Response, data: ResponseData?) {
        // A null body skips the success callback entirely, so the listener hears nothing for that
        // reply.
        data?.let {
            delegate?.onSuccess(requestParameters.offerId, it)
        }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean =
        delegate?.onFailure(exception) ?: false
}
