/*
 * Fetches address details for a chosen place prediction and passes the outcome to the delegate.
 * fetchPlace registers activity before sending the request. The shared response listener
 * unregisters activity on both success and failure before forwarding, so every sent request is
 * bracketed by one register and one unregister call.
 */
package com.zalretro.passenger.controller.address2

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.location.PlaceDescriptionRequest
import com.zalretro.passenger.address.PlacePrediction

class PlaceDescriptionController(context: Context?,
                                 val delegate: PlaceDescriptionRequest.Listener)
    : BaseRequestController<PlaceDescriptionRequest, PlaceDescriptionRequest.ResponseData>(context) {

    /**
     * One listener instance serves every request this controller sends.
     */
    private val responseListener = object : PlaceDescriptionRequest.Listener() {

        override fun onSuccess(data: PlaceDescriptionRequest.ResponseData?) {

            unregisterActivity()
            delegate.onSuccess(data)

        }

        override fun onFailure(e: NetworkException?): Boolean {

            unregisterActivity()
            return delegate.onFailure(e)

        }

    }

    /**
     * Request retrieval of the address information for the given place prediction.
     */
    fun fetchPlace(prediction: PlacePrediction?) {

        // A null prediction or a missing context sends nothing and produces no callback.
        if (prediction != null && context != null) {

            registerActivity()

            // Prepare and send the request
            val parameters = PlaceDescriptionRequest.Parameters(prediction.placeId)
            sendRequest(PlaceDescriptionRequest(context, parameters, responseListener))

        }

    }

}
