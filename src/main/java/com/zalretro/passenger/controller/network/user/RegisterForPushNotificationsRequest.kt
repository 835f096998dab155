/*
 * Registers a device push token with the passenger push-notification endpoint. Parameters carries
 * the token and a type field that starts as "gcm", so callers normally need to set only the token.
 * The reply is an empty ResponseData. Success or failure is forwarded to the Listener through the
 * delegate, with a null check at each callback.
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

class RegisterForPushNotificationsRequest(context: Context?,
                                          parameters: Parameters?,
                                          listener: RegisterForPushNotificationsRequest.Listener?) :
        SplytBaseRequest<RegisterForPushNotificationsRequest.Parameters, RegisterForPushNotificationsRequest.ResponseData, RegisterForPushNotificationsRequest.Listener>(context,
                SplytEndpoint.PASSENGER_PushNotifications_Register, parameters, listener) {

    override fun getResponseDataType(): Type {
        return object : TypeToken<ResponseData>() {

        }.type
    }

    override fun onReceivedResponse(response: com.zalretro.network.i.Response?,
                                    data: ResponseData?) {
        // Skipped when delegate is null.
        delegate?.onSuccess(data)
    }

    override fun onReceivedException(e: NetworkException?): Boolean {
        // Returns false when no delegate is set or the listener keeps the default onFailure.
        return delegate?.onFailure(e) ?: false
    }

    class ResponseData : Response

    /**
     * Uses property initialisers instead of constructor parameters, so callers create it empty and
     * assign token afterwards.
     */
    class Parameters : com.zalretro.network.c.Parameters() {

        @SerializedName("token")
        var token: String? = null

        @SerializedName("type")
        var type: String? = "gcm"
    }

    abstract class Listener : Message() {
        open fun onFailure(e: NetworkException?): Boolean {
            return false
        }

        abstract fun onSuccess(data: ResponseData?)
    }
}
