/*
 * Sends a passenger profile update to the PASSENGER_UpdateProfile endpoint through the shared base
 * request, which posts the Parameters under their serialized names and parses the reply as
 * ResponseData. When a reply arrives, the request passes the parsed data to the listener's
 * onSuccess. On a network error it returns the listener's onFailure result, or false when no
 * listener is set.
 */
package com.zalretro.passenger.controller.network.user

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.zalretro.common.model.User2.Gender
import com.zalretro.network.c.Message
import com.zalretro.network.c.Response as ResponseBody
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.i.Response
import com.zalretro.passenger.controller.network.SplytEndpoint
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import com.zalretro.passenger.model.TempFile
import java.lang.reflect.Type
import com.zalretro.network.c.Parameters as BaseParameters

class UpdateProfileRequest(context: Context?, parameters: Parameters?,
                           listener: Listener?) :
        SplytBaseRequest<UpdateProfileRequest.Parameters, UpdateProfileRequest.ResponseData,
                UpdateProfileRequest.Listener>(context, SplytEndpoint.PASSENGER_UpdateProfile,
                parameters, listener)
{
    /**
     * The anonymous TypeToken subclass keeps the generic type at runtime, so the base request can
     * deserialize the reply body as ResponseData.
     */
    override fun getResponseDataType(): Type = object : TypeToken<ResponseData>() {}.type

    override fun onReceivedResponse(response: Response, data: ResponseData)
    {
        delegate?.onSuccess(this, data)
    }

    override fun onReceivedException(e: NetworkException): Boolean
    {
        return delegate?.onFailure(e) ?: false
    }

    /**
     * Every field defaults to null, so a caller can build Parameters with only the fields it sets.
     */
    class Parameters (
            @SerializedName("first_name") var firstName: String? = null,
            @SerializedName("last_name") var lastName: String? = null,
            @SerializedName("profile_picture") var profilePicture: TempFile? = null,
            @SerializedName("gender") var gender: Gender? = null,
            @SerializedName("password") var password: UpdatePassword? = null,
            @SerializedName("email") var email: String? = null,
            @SerializedName("locale") var locale: String? = null) : BaseParameters()

    /**
     * Serialized as a nested object under the "password" key of Parameters.
     */
    class UpdatePassword(@SerializedName("old") var oldPassword: String,
                         @SerializedName("new") var newPassword: String,
                         @SerializedName("is_plain") var isPlain: Boolean)

    class ResponseData: ResponseBody

    abstract class Listener : Message()
    {
        abstract fun onSuccess(request: UpdateProfileRequest, data: ResponseData?)
        /**
         * The default false matches what onReceivedException returns when no listener is attached.
         */
        open fun onFailure(e: NetworkException?): Boolean = false
    }
}
