package com.zalretro.passenger.controller.phone

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.phone.VerifyPhoneRequest
import com.zalretro.passenger.model.PhoneNumber

/**
 * Submits a verification code for a phone number and reports the result to an optional caller
 * listener. verify remembers the number in phoneNumber and ignores further calls while that field
 * is set. On success the internal listener sets isVerified on the remembered PhoneNumber object;
 * on failure it clears the field so verify can be called again. Activity registration is taken in
 * verify and released in both callbacks.
 */
class VerifyPhoneController(
    context: Context,
    private val listener: VerifyPhoneRequest.Listener?
) : BaseRequestController<VerifyPhoneRequest, VerifyPhoneRequest.ResponseData>(context) {
    fun getListener(): VerifyPhoneRequest.Listener? {
        return listener
    }

    private var phoneNumber: PhoneNumber? = null

    private val internalListener: VerifyPhoneRequest.Listener = object : VerifyPhoneRequest.Listener() {
        override fun onSuccess(responseData: VerifyPhoneRequest.ResponseData?) {
            // Sets the flag on the same object the caller passed in, so the caller's PhoneNumber
            // reflects the success. phoneNumber is not cleared here, so the guard in verify
            // rejects further calls after a success.
            phoneNumber?.isVerified = true
            unregisterActivity()
            val listener = listener
            listener?.onSuccess(responseData)
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            // Clearing on failure allows the user to retry with another code.
            phoneNumber = null
            unregisterActivity()
            val listener = listener
            // Without a caller listener this returns false rather than deferring to the inherited
            // onFailure.
            return listener?.onFailure(exception) ?: false
        }
    }

    fun verify(phoneNumber: PhoneNumber?, verificationCode: String?) {
        // The code itself is not checked here; a null verificationCode is passed to the request as
        // is.
        if (phoneNumber != null && this.phoneNumber == null) {
            registerActivity()
            this.phoneNumber = phoneNumber
            val parameters = VerifyPhoneRequest.Parameters(
                phoneNumber.id, verificationCode
            )
            val request = VerifyPhoneRequest(context, parameters, internalListener)
            sendRequest(request)
        }
    }
}
