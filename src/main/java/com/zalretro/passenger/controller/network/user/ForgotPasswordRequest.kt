/*
 * Sends an email address to the passenger forgot-password endpoint and reports the outcome to a
 * Listener. Parameters serialises the address under the key email. The empty ResponseData means
 * success carries no payload. A failure is forwarded as a NetworkException, and the listener's
 * boolean answer becomes the return value.
 */
package com.zalretro.passenger.controller.network.user

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.c.Message
import com.zalretro.network.c.Response
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import java.lang.reflect.Type

class ForgotPasswordRequest(context: Context?,
                            parameters: Parameters?,
                            listener: ForgotPasswordRequest.Listener?) :
        SplytBaseRequest<ForgotPasswordRequest.Parameters, ForgotPasswordRequest.ResponseData, ForgotPasswordRequest.Listener>(context,
                SplytEndpoint.PASSENGER_ForgotPassword, parameters, listener) {

    override fun getResponseDataType(): Type {
        // The anonymous subclass captures ResponseData as a Type that survives erasure.
        return object : TypeToken<ResponseData>() {

        }.type
    }

    override fun onReceivedResponse(response: com.zalretro.network.i.Response?,
                                    data: ResponseData?) {
        // Safe call: when delegate is null the result is dropped.
        delegate?.onSuccess(data)
    }

    override fun onReceivedException(e: NetworkException?): Boolean {
        // Returns false when no delegate is set.
        return delegate?.onFailure(e) ?: false
    }

    class ResponseData : Response

    /**
     * The email is not checked here; whatever string or null the caller sets is passed through
     * unchanged.
     */
    class Parameters(@SerializedName("email")
                     var email: String? = null) : com.zalretro.network.c.Parameters()

    abstract class Listener : Message() {
        open fun onFailure(e: NetworkException?): Boolean {
            return false
        }

        abstract fun onSuccess(data: ResponseData?)
    }
}
