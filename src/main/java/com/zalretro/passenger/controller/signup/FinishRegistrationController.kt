package com.zalretro.passenger.controller.signup

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.signup.FinishRegistrationRequest
import com.zalretro.passenger.controller.network.signup.FinishRegistrationRequest.Listener
import com.zalretro.passenger.controller.network.signup.FinishRegistrationRequest.ResponseData
import com.zalretro.passenger.cache.ApplicationStateCache

/**
 * Finishes the registration of a new account.
 */
public class FinishRegistrationController(context: Context, listener: Listener?) :
        BaseRequestController<FinishRegistrationRequest, ResponseData>(context) {

    /**
     * Retains the listener called on completion of the registration request.
     */
    public val listener: Listener?

    /**
     * A request listener that forwards the response or failure to the caller.
     */
    private val listenerWrapper: FinishRegistrationController.FinishRegistrationListener =
        FinishRegistrationListener()

    /**
     * Attempts to register a user.
     */
    public fun register() {
        /* We are in a registration activity */
        registerActivity()

        // Built with null parameters; the request carries no caller input.
        val request: FinishRegistrationRequest =
            FinishRegistrationRequest(context, null, listenerWrapper)

        sendRequest(request)
    }

    /**
     * A request listener that forwards the response or failure to the caller.
     */
    private inner class FinishRegistrationListener : Listener() {
        public override fun onSuccess(responseData: ResponseData?) {
            // Both outcomes unregister the activity before reaching the listener.
            unregisterActivity()

            /* Registration succeeded, now remove the pre-populated information */
            ApplicationStateCache.setRegistrationPrePop(null)

            listener?.onSuccess(responseData)
        }

        public override fun onFailure(e: NetworkException?): Boolean {
            unregisterActivity()

            // With no listener, the base listener decides whether the failure counts as handled.
            return listener?.onFailure(e) ?: super.onFailure(e)
        }

    }

    init {
        this.listener = listener
    }
}
