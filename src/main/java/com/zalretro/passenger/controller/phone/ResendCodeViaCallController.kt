/*
 * Asks the server to deliver the verification code by phone call and relays the result to an
 * optional caller listener. The phoneNumber field marks a request in flight: resendCodeViaCall
 * sets it before sending, and both internal callbacks clear it. While it is set, further calls are
 * ignored. registerActivity is called when the request starts and unregisterActivity when either
 * response arrives, before the caller's listener runs.
 */
package com.zalretro.passenger.controller.phone

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.phone.ResendCodeViaCallRequest
import com.zalretro.passenger.model.PhoneNumber

class ResendCodeViaCallController(
    context: Context,
    private val listener: ResendCodeViaCallRequest.Listener?
) : BaseRequestController<ResendCodeViaCallRequest, ResendCodeViaCallRequest.ResponseData>(
    context
) {
    fun getListener(): ResendCodeViaCallRequest.Listener? {
        return listener
    }

    /**
     * Holds the number of the pending request and is null when idle; it is the only guard against
     * duplicate sends.
     */
    private var phoneNumber: PhoneNumber? = null

    private val internalListener: ResendCodeViaCallRequest.Listener = object : ResendCodeViaCallRequest.Listener() {
        override fun onSuccess(responseData: ResendCodeViaCallRequest.ResponseData?) {
            unregisterActivity()
            // Resetting here lets the next resendCodeViaCall go through.
            phoneNumber = null
            val listener = listener
            listener?.onSuccess(responseData)
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            unregisterActivity()
            phoneNumber = null
            // Cleared on failure as well, so a retry is allowed after an error.
            return listener?.onFailure(exception) ?: super.onFailure(exception)
        }
    }

    fun resendCodeViaCall(phoneNumber: PhoneNumber?) {
        // Null input or a pending request returns without any callback.
        if (phoneNumber != null && this.phoneNumber == null) {
            registerActivity()
            this.phoneNumber = phoneNumber
            val parameters = ResendCodeViaCallRequest.Parameters(phoneNumber.id)
            val request = ResendCodeViaCallRequest(context, parameters, internalListener)
            sendRequest(request)
        }
    }
}
