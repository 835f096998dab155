/*
 * Signs a passenger in through the sign-in endpoint, either with email and password or with a
 * token, and passes the parsed access token to a Listener. Parameters carries both forms of
 * credentials, and ResponseData only reads "access_token". Unlike the prebook requests, the
 * success callback fires even when the parsed body is null. Listeners must therefore check both
 * the data and its token.
 */
package com.zalretro.passenger.controller.network.signin

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.network.a.FieldAnnotation
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.c.Response as BaseResponse
import com.zalretro.network.c.Message as RequestListener
import com.zalretro.network.c.Parameters as RequestParameters
import com.zalretro.network.i.Response
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import java.lang.reflect.Type

class SignInRequest(
    context: Context?,
    parameters: Parameters?,
    listener: Listener?
) : SplytBaseRequest<SignInRequest.Parameters, SignInRequest.ResponseData, SignInRequest.Listener>(
    context,
    SplytEndpoint.PASSENGER_SignIn,
    parameters,
    listener
) {

    class Parameters(
        email: String? = "",
        password: String? = "",
        isPlainPassword: Boolean? = false
    ) : RequestParameters() {
        @SerializedName("token")
        var token: String? = null

        @SerializedName("email")
        var email: String? = email

        @field:FieldAnnotation
        @SerializedName("password")
        var password: String? = password

        /**
         * Defaults to false here, whereas SignupRequest defaults the same flag to true.
         */
        @SerializedName("is_plain_password")
        var isPlainPassword: Boolean? = isPlainPassword

        /**
         * Token sign-in gives the primary constructor null for email, password and the
         * plain-password flag, which replaces its "" and false defaults. Only the token is then
         * set.
         */
        constructor(token: String) : this(null, null, null) {
            this.token = token
        }
    }

    class ResponseData : BaseResponse {
        @SerializedName("access_token")
        var accessToken: String? = null
    }

    abstract class Listener : RequestListener() {

        abstract fun onSuccess(data: ResponseData?)

        open fun onFailure(exception: NetworkException?): Boolean = false
    }

    override fun getResponseDataType(): Type = object : TypeToken<ResponseData>() {}.type

    override fun onReceivedResponse(response: Response?, data: ResponseData?) {
        delegate?.onSuccess(data)
    }

    override fun onReceivedException(exception: NetworkException?): Boolean =
        delegate?.onFailure(exception) ?: false
}
