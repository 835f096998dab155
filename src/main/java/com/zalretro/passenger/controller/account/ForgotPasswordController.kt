/*
 * Sends a password-reset request for one email address and relays the outcome to an optional
 * listener. requestPasswordReset wraps the email in request parameters and passes a request wired
 * to delegateListener to the base sendRequest. The delegate forwards success to the listener. On
 * failure it returns the listener's verdict, or the base Listener's default when no listener was
 * given.
 */
package com.zalretro.passenger.controller.account

import android.content.Context
import android.support.annotation.MainThread
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.user.ForgotPasswordRequest

class ForgotPasswordController @MainThread constructor(context: Context, val listener: ForgotPasswordRequest.Listener?) : BaseRequestController<ForgotPasswordRequest, ForgotPasswordRequest.ResponseData>(context) {

    @MainThread
    fun requestPasswordReset(email: String) {
        val parameters = ForgotPasswordRequest.Parameters(email)
        sendRequest(ForgotPasswordRequest(context, parameters, delegateListener))
    }

    private val delegateListener = object : ForgotPasswordRequest.Listener() {
        @MainThread
        override fun onSuccess(data: ForgotPasswordRequest.ResponseData?) {
            listener?.onSuccess(data)
        }

        @MainThread
        override fun onFailure(e: NetworkException?): Boolean {
            return listener?.onFailure(e) ?: super.onFailure(e)
        }
    }

}
