/*
 * Sends a phone-number update and passes its outcome to an optional caller listener, releasing the
 * activity registration before either callback runs.
 */
package com.zalretro.passenger.controller.account

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.user.UpdatePhoneRequest
import com.zalretro.passenger.model.PhoneNumber

class PhoneUpdateController(context: Context, val listener: UpdatePhoneRequest.Listener?) :
    BaseRequestController<UpdatePhoneRequest?, UpdatePhoneRequest.ResponseData?>(context) {
    /**
     * Requests use this listener, not the caller's, so unregisterActivity runs on both outcomes
     * and pairs with registerActivity in updatePhone.
     */
    private val innerListener: UpdatePhoneRequest.Listener = object : UpdatePhoneRequest.Listener() {
        override fun onSuccess(data: UpdatePhoneRequest.ResponseData?) {
            unregisterActivity()
            if (listener != null) {
                listener.onSuccess(data)
            }
        }

        override fun onFailure(e: NetworkException?): Boolean {
            unregisterActivity()
            // With no caller listener, the base Listener's onFailure supplies the return value.
            return listener?.onFailure(e) ?: super.onFailure(e)
        }
    }

    /**
     * Updates the passenger phone
     * @param phone The new phone number
     */
    fun updatePhone(phone: PhoneNumber?) {
        // A null phone sends nothing and registers nothing, so no callback follows.
        if (phone != null) {
            registerActivity()
            val parameters = UpdatePhoneRequest.Parameters(phone)
            sendRequest(UpdatePhoneRequest(context, parameters, innerListener))
        }
    }
}
