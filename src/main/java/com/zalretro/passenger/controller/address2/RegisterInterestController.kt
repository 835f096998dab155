/*
 * Sends a register-interest request for a map position and relays the result through an adapter
 * that tolerates a missing listener. Unlike the other controllers in this package, it does not
 * register or unregister activity around the request.
 */
package com.zalretro.passenger.controller.address2

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.location.RegisterInterestRequest

class RegisterInterestController(context: Context,
                                 listener: RegisterInterestRequest.Listener?) :
        BaseRequestController<RegisterInterestRequest, RegisterInterestRequest.ResponseData>(context) {

    /**
     * Built once at construction, so every request reports to the same wrapped listener.
     */
    private val responseListener : RegisterInterestRequest.Listener = RegisterInterestListenerAdapter(listener);

    /**
     * Performs a request to register interest for the location in question.
     *
     * @param location the position to record interest in
     */
    fun registerInterest(location: LatLng) {

        // Without a context, no request is made and no callback occurs.
        context?.let {

            // Setup the request, and execute it
            val parameters = RegisterInterestRequest.Parameters(location)
            sendRequest(RegisterInterestRequest(context, parameters, responseListener))

        }

    }

    /**
     * Forwards each callback to the optional listener and supplies defaults when that listener is
     * absent.
     */
    class RegisterInterestListenerAdapter(private val listener: RegisterInterestRequest.Listener?) : RegisterInterestRequest.Listener() {

        override fun onSuccess(data: RegisterInterestRequest.ResponseData?) {

            listener?.onSuccess(data)

        }

        override fun onFailure(e: NetworkException?): Boolean {

            // With no listener, failures return true instead of falling back to base listener
            // handling.
            return listener?.onFailure(e) ?: true

        }

    }

}
