/*
 * Registers a push-notification token with the server and relays the outcome to an optional
 * listener. registerToken puts the token into the request parameters and sends a request wired to
 * delegateListener. The delegate forwards success. On failure it returns the listener's result, or
 * the base Listener's default when no listener was given.
 */
package com.zalretro.passenger.controller.account

import android.content.Context
import android.support.annotation.MainThread
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.user.RegisterForPushNotificationsRequest

class PushRegistrationController @MainThread constructor(context: Context, val listener: RegisterForPushNotificationsRequest.Listener?) : BaseRequestController<RegisterForPushNotificationsRequest, RegisterForPushNotificationsRequest.ResponseData>(context) {

    @MainThread
    fun registerToken(s: String?) {
        val parameters = RegisterForPushNotificationsRequest.Parameters()
        // A null token is passed on unchanged.
        parameters.token = s
        sendRequest(RegisterForPushNotificationsRequest(context, parameters, delegateListener))
    }

    private val delegateListener = object : RegisterForPushNotificationsRequest.Listener() {
        @MainThread
        override fun onSuccess(data: RegisterForPushNotificationsRequest.ResponseData?) {
            listener?.onSuccess(data)
        }

        @MainThread
        override fun onFailure(e: NetworkException?): Boolean {
            return listener?.onFailure(e) ?: super.onFailure(e)
        }
    }

}
