/*
 * Sends a resend-code request for a phone number and reports the outcome to an optional caller
 * listener. The phoneNumber field acts as an in-flight marker: resendCode sets it before sending,
 * and the internal listener clears it on both success and failure. While it is set, further
 * resendCode calls are ignored, so at most one request is pending per controller. registerActivity
 * and unregisterActivity are paired around the same span.
 */
package com.zalretro.passenger.controller.phone

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.phone.ResendCodeRequest
import com.zalretro.passenger.model.PhoneNumber

/**
 * Responsible for sending the resendCode web service request.
 */
class ResendCodeController(
    context: Context,
    private val listener: ResendCodeRequest.Listener?,
) : BaseRequestController<ResendCodeRequest, ResendCodeRequest.ResponseData>(context) {
    fun getListener(): ResendCodeRequest.Listener? {
        return listener
    }

    /**
     * Non-null only between sending a request and receiving its response.
     */
    private var phoneNumber: PhoneNumber? = null

    private val internalListener: ResendCodeRequest.Listener = object : ResendCodeRequest.Listener() {
        override fun onSuccess(responseData: ResendCodeRequest.ResponseData?) {
            unregisterActivity()
            // Clearing the marker re-enables resendCode for the next attempt.
            this@ResendCodeController.phoneNumber = null
            val listener = listener
            listener?.onSuccess(responseData)
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            unregisterActivity()
            this@ResendCodeController.phoneNumber = null
            // Cleared on failure too, so a failed request does not block retries.
            return listener?.onFailure(exception) ?: super.onFailure(exception)
        }
    }

    fun resendCode(phoneNumber: PhoneNumber?) {
        // A null phone number, or a request already pending, makes the call a silent no-op with no
        // callback.
        if (phoneNumber != null && this.phoneNumber == null) {
            registerActivity()
            this.phoneNumber = phoneNumber
            // Only the phone number's id is sent to the server.
            val parameters = ResendCodeRequest.Parameters(phoneNumber.id)
            val request = ResendCodeRequest(context, parameters, internalListener)
            sendRequest(request)
        }
    }
}
