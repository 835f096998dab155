/*
 * Loads one partner and its areas by identifier and returns them through a Listener. The
 * constructor accepts a nullable Context and passes it straight to SplytBaseRequest, unlike the
 * other requests. Replies are parsed into ResponseData via getResponseDataType. onReceivedResponse
 * forwards non-null payloads to onSuccess, and onReceivedException forwards errors to onFailure.
 */
package com.zalretro.passenger.controller.network.partner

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
import com.zalretro.passenger.model.partner.Partner
import com.zalretro.passenger.model.partner.PartnerArea
import java.lang.reflect.Type

class GetPartnerRequest(
    context: Context?,
    parameters: Parameters,
    delegate: Listener
) : SplytBaseRequest<GetPartnerRequest.Parameters, GetPartnerRequest.ResponseData, GetPartnerRequest.Listener>(
    context,
    SplytEndpoint.PASSENGER_Partner_Get,
    parameters,
    delegate
) {
    override fun getResponseDataType(): Type {
        // The TypeToken subclass keeps the generic ResponseData type for Gson.
        return object : TypeToken<ResponseData>() {}.type
    }

    override fun onReceivedResponse(response: Response, data: ResponseData?) {
        // Only a parsed, non-null payload reaches onSuccess, although its parameter allows null.
        data?.let { delegate?.onSuccess(it) }
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        // Without a delegate the result is false; otherwise the listener's Boolean is returned
        // unchanged.
        return delegate?.onFailure(exception) ?: false
    }

    class Parameters(
        id: String?
    ) : RequestParameters() {
        /**
         * The id is a mutable property serialised under "_id", so it can be changed after
         * construction and before sending.
         */
        @SerializedName("_id")
        var id: String? = id
    }

    class ResponseData : ResponsePayload {
        /**
         * Both fields stay null when their keys are absent, so a reply may carry a partner without
         * areas or neither.
         */
        @SerializedName("partner")
        var partner: Partner? = null

        @SerializedName("partner_areas")
        var partnerAreas: List<PartnerArea>? = null
    }

    abstract class Listener : Message() {
        abstract fun onSuccess(data: ResponseData?)
        /**
         * Returns false unless overridden.
         */
        open fun onFailure(exception: NetworkException?) = false
    }
}
