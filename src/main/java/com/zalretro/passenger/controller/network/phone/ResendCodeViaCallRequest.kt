/*
 * Asks the server to deliver the phone verification code again by a voice call, using the
 * PASSENGER_ResendPhoneVerificationCodeViaCall endpoint and the phone_id in Parameters. The flow
 * matches the text resend request: an empty ResponseData goes to Listener.onSuccess, and an
 * exception goes to onFailure.
 */
package com.zalretro.passenger.controller.network.phone

import android.content.Context

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.i.Response
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest

import java.lang.reflect.Type

class ResendCodeViaCallRequest(
    context: Context?,
    parameters: Parameters?,
    listener: Listener?
): SplytBaseRequest<ResendCodeViaCallRequest.Parameters, ResendCodeViaCallRequest.ResponseData, ResendCodeViaCallRequest.Listener>(
    context = context,
    endpoint = SplytEndpoint.PASSENGER_ResendPhoneVerificationCodeViaCall,
    parameters = parameters,
    delegate = listener
) {
    override fun getResponseDataType(): Type = object : TypeToken<ResponseData>() {}.type

    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        // Data is passed through even when null, so the listener sees a success call whenever the
        // base class delivers a response.
        delegate?.onSuccess(data)
    }

    override fun onReceivedException(exception: NetworkException?): Boolean {
        // Returns false if there is no listener or onFailure keeps its default.
        return delegate?.onFailure(exception) ?: false
    }

    class Parameters(
        @SerializedName("phone_id") var phoneId: String? = null,
    ) : com.zalretro.network.c.Parameters()

    class ResponseData: com.zalretro.network.c.Response
    abstract class Listener: com.zalretro.network.c.Message() {
        abstract fun onSuccess(data: ResponseData?)
        open fun onFailure(exception: NetworkException?): Boolean = false
    }

}
