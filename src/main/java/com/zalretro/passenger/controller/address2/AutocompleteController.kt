/*
 * Sends address autocomplete searches for typed input, near the device's current location when one
 * is available, and passes only results for the most recent input on to the delegate. Each search
 * stores its input in lastInput before queueing the request. The wrapping listener compares every
 * response's input against lastInput, so responses to earlier keystrokes are dropped. Failures are
 * passed through unfiltered.
 */
package com.zalretro.passenger.controller.address2

import android.content.Context
import com.zalretro.common.model.Geopoint
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.location.AutocompleteAddressRequest
import com.zalretro.passenger.util.shared.location.LocationProvider

class AutocompleteController(context: Context,
                             val delegate: AutocompleteAddressRequest.Listener)
    : BaseRequestController<AutocompleteAddressRequest, AutocompleteAddressRequest.ResponseData>(context) {

    private var lastInput: String? = null

    private val responseListener = object : AutocompleteAddressRequest.Listener() {

        override fun onSuccess(request: AutocompleteAddressRequest, data: AutocompleteAddressRequest.ResponseData?) {

            // Stale responses are dropped here: after searching "ab" and then "abc", a late
            // response for "ab" is ignored because lastInput is already "abc". lastInput is null
            // only before the first search.
            if (lastInput == null || lastInput == request.requestParameters.input) {

                delegate.onSuccess(request, data)

            }

        }

        override fun onFailure(e: NetworkException?): Boolean {

            return delegate.onFailure(e);

        }

    }

    /**
     * Perform a search of locations based on the given search term, near the last known
     * location if there is one.
     */
    fun search(input: String) {

        context?.let {

            // Wire up and send the request
            lastInput = input
            val parameters = AutocompleteAddressRequest.Parameters()
            parameters.input = input
            val location = LocationProvider.instance.getLocation()

            // With no current location, the request carries the input alone and is not tied to a
            // position.
            if (location != null) {

                parameters.location = Geopoint(location)

            }

            queueRequest(AutocompleteAddressRequest(context, parameters, responseListener))

        }

    }
}
