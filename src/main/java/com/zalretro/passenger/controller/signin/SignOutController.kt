package com.zalretro.passenger.controller.signin

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.signin.SignoutRequest
import com.zalretro.passenger.controller.network.signin.SignoutRequest.Listener
import com.zalretro.passenger.controller.network.signin.SignoutRequest.Parameters
import com.zalretro.passenger.controller.network.signin.SignoutRequest.ResponseData

/**
 * Controller for signing out of the Passenger app.
 */
public class SignOutController(context: Context, listener: Listener?) :
        BaseRequestController<SignoutRequest, ResponseData>(context) {

    /**
     * Retains the listener called on completion of the sign-out request.
     */
    public val listener: Listener?

    /**
     * A request listener that forwards the response or failure to the caller.
     */
    private val listenerWrapper: SignOutController.SignOutListener =
        SignOutListener()

    /**
     * Sends the sign-out request.
     */
    public fun signOut() {
        // No activity is registered here, so neither outcome unregisters one.
        val request: SignoutRequest = SignoutRequest(
            context,
            Parameters(),
            listenerWrapper
        )
        sendRequest(request)
    }

    /**
     * Captures callbacks for the request and forwards the result to the listener.
     */
    private inner class SignOutListener : Listener() {
        public override fun onSuccess(responseData: ResponseData?) {
            // With no listener, the response is dropped.
            listener?.onSuccess(responseData)
        }

        public override fun onFailure(e: NetworkException?): Boolean {
            // With no listener, the failure counts as handled. The other controllers here return
            // false in that case.
            return if (listener != null) listener.onFailure(e) else true
        }

    }

    init {
        this.listener = listener
    }
}
