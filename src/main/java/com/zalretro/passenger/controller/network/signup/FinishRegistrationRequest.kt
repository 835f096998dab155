/*
 * Asks the server, through the finish-registration endpoint, to complete a passenger's
 * registration. No fields are sent and the parsed ResponseData has none, so the request carries
 * meaning only through its endpoint. The listener learns of success through onSuccess and of
 * errors through onFailure.
 */
package com.zalretro.passenger.controller.network.signup

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.c.Response as BaseResponse
import com.zalretro.network.c.Message as RequestListener
import com.zalretro.network.c.Parameters as RequestParameters
import com.zalretro.network.i.Response
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import java.lang.reflect.Type

class FinishRegistrationRequest(
    context: Context?,
    parameters: Parameters?,
    listener: Listener?
) : SplytBaseRequest<FinishRegistrationRequest.Parameters, FinishRegistrationRequest.ResponseData, FinishRegistrationRequest.Listener>(
    context,
    SplytEndpoint.PASSENGER_FinishRegistration,
    parameters,
    listener
) {

    class Parameters : RequestParameters() {
    }

    class ResponseData : BaseResponse {
    }

    abstract class Listener : RequestListener() {

        abstract fun onSuccess(data: ResponseData?)

        open fun onFailure(exception: NetworkException?): Boolean = false
    }

    override fun getResponseDataType(): Type = object : TypeToken<ResponseData>() {}.type

    /**
     * Each call reaches onSuccess, and data may be null.
     */
    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        delegate?.onSuccess(data)
    }

    /**
     * Without a delegate the result is false. Otherwise it is whatever onFailure returns, which is
     * false unless a subclass overrides it.
     */
    override fun onReceivedException(exception: NetworkException?): Boolean =
        delegate?.onFailure(exception) ?: false
}
