/*
 * Fetches the driver's phone number and hands the response to an optional caller listener. fetch
 * calls registerActivity before sending, and the internal listener calls unregisterActivity first
 * in both the success and failure paths. This keeps every registration paired with exactly one
 * release before the caller is told the outcome.
 */
package com.zalretro.passenger.controller.phone

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.phone.GetDriverPhoneNumberRequest

class DriverPhoneNumberController(
    context: Context,
    private val listener: GetDriverPhoneNumberRequest.Listener?
) : BaseRequestController<GetDriverPhoneNumberRequest, GetDriverPhoneNumberRequest.ResponseData>(
    context
) {
    fun getListener(): GetDriverPhoneNumberRequest.Listener? {
        return listener
    }

    /**
     * Unregistering before forwarding means the activity is already released when the caller's
     * callback runs, even if that callback throws.
     */
    private val internalListener: GetDriverPhoneNumberRequest.Listener = object : GetDriverPhoneNumberRequest.Listener() {
        override fun onSuccess(responseData: GetDriverPhoneNumberRequest.ResponseData) {
            unregisterActivity()
            // The local copy shadows the property and is null-checked once before the call.
            val listener = listener
            listener?.onSuccess(responseData)
        }

        override fun onFailure(exception: NetworkException?): Boolean {
            unregisterActivity()
            // When no caller listener exists, the inherited onFailure supplies the return value.
            return listener?.onFailure(exception) ?: super.onFailure(exception)
        }
    }

    /**
     * There is no in-flight guard, so each call registers again and sends another request.
     */
    fun fetch() {
        registerActivity()
        val parameters = GetDriverPhoneNumberRequest.Parameters()
        val request = GetDriverPhoneNumberRequest(context, parameters, internalListener)
        sendRequest(request)
    }
}
