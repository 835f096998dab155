/*
 * Sends a Facebook access token to the passenger Facebook sign-in endpoint and passes the decoded
 * reply to a Listener. Parameters builds the request body. getResponseDataType has the reply
 * decoded as SignInRequest.ResponseData, so a Facebook sign-in produces the same data shape as
 * SignInRequest. The two overridden callbacks forward either the success data or the
 * NetworkException to the delegate.
 */
package com.zalretro.passenger.controller.network.social

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.c.Message
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import com.zalretro.passenger.controller.network.signin.SignInRequest
import java.lang.reflect.Type

class FacebookSigninRequest(context: Context?,
                            parameters: Parameters?,
                            listener: FacebookSigninRequest.Listener?
                            ) :
    SplytBaseRequest<FacebookSigninRequest.Parameters, SignInRequest.ResponseData, FacebookSigninRequest.Listener>(context,
        SplytEndpoint.PASSENGER_Social_Facebook_SignIn, parameters, listener) {

    override fun getResponseDataType(): Type {
        // The empty anonymous subclass keeps the generic argument after erasure, so it can be read
        // back as a runtime Type for decoding.
        return object : TypeToken<SignInRequest.ResponseData>() {

        }.type
    }

    override fun onReceivedResponse(response: com.zalretro.network.i.Response?,
                                    data: SignInRequest.ResponseData?) {
        // Nothing happens when delegate is null, and data itself may be null.
        delegate?.onSuccess(data)
    }

    override fun onReceivedException(e: NetworkException?): Boolean {
        // Returns false when no delegate is set. A Listener that does not override onFailure also
        // yields false.
        return delegate?.onFailure(e) ?: false
    }

    /**
     * The token is written under the JSON key access_token.
     */
    class Parameters(@SerializedName("access_token")
                     var accessToken: String? = null) : com.zalretro.network.c.Parameters()

    abstract class Listener : Message() {
        open fun onFailure(e: NetworkException?): Boolean {
            return false
        }

        abstract fun onSuccess(data: SignInRequest.ResponseData?)
    }

}
