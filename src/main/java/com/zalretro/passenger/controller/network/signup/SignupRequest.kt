/*
 * Creates a passenger account through the signup endpoint and returns the new access token and
 * phone id to a Listener. Parameters gathers email, phone, password, promo code and locale, each
 * serialized under its snake_case key. The reply is parsed into ResponseData. On success the
 * listener receives the request itself together with the data, so it can tell which request
 * answered.
 */
package com.zalretro.passenger.controller.network.signup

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
import com.zalretro.passenger.model.PhoneNumber
import java.lang.reflect.Type

class SignupRequest(
    context: Context?,
    parameters: Parameters,
    delegate: Listener
) : SplytBaseRequest<SignupRequest.Parameters, SignupRequest.ResponseData, SignupRequest.Listener>(
    context,
    SplytEndpoint.PASSENGER_Signup,
    parameters,
    delegate
) {

    class Parameters(
        email: String? = null,
        phone: PhoneNumber? = null,
        password: String? = null,
        isPlainPassword: Boolean = true,
        promoCode: String? = null,
        locale: String? = null
    ) : RequestParameters() {
        @SerializedName("email")
        var email: String? = email

        @SerializedName("phone")
        var phone: PhoneNumber? = phone

        @SerializedName("password")
        var password: String? = password

        /**
         * True by default, the opposite of SignInRequest's default, so the password is sent marked
         * as plain unless the caller passes false.
         */
        @SerializedName("is_plain_password")
        var isPlainPassword: Boolean = isPlainPassword

        @SerializedName("promo_code")
        var promoCode: String? = promoCode

        @SerializedName("locale")
        var locale: String? = locale
    }

    class ResponseData(
        @field:SerializedName("access_token") var accessToken: String? = null,
        @field:SerializedName("phone_id") var phoneId: String? = null
    ) : BaseResponse

    abstract class Listener : RequestListener() {

        /**
         * Called with the data of a received response.
         */
        abstract fun onSuccess(request: SignupRequest, responseData: ResponseData)

        /**
         * Called when the request fails. Returns `false` by default.
         */
        open fun onFailure(exception: NetworkException?): Boolean = false
    }

    override fun getResponseDataType(): Type = object : TypeToken<ResponseData>() {}.type

    /**
     * responseData is non-null in this override, and it goes to onSuccess with no check of its
     * fields.
     */
    override fun onReceivedResponse(response: Response, responseData: ResponseData) {
        delegate?.onSuccess(this, responseData)
    }

    override fun onReceivedException(exception: NetworkException?): Boolean =
        delegate?.onFailure(exception) ?: false
}
