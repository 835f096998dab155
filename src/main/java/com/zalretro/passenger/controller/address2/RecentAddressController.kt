/*
 * Requests the user's recent addresses and forwards the result to an optional listener, passing
 * along the cached device location when one exists. Activity is registered before the request is
 * sent and unregistered in either callback.
 */
package com.zalretro.passenger.controller.address2

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.location.RecentAddressListRequest
import com.zalretro.passenger.util.shared.location.LocationProvider

class RecentAddressController(context: Context,
                              listener: RecentAddressListRequest.Listener?) :
        BaseRequestController<RecentAddressListRequest, RecentAddressListRequest.ResponseData>(context) {

    private val responseListener = object : RecentAddressListRequest.Listener() {

        override fun onSuccess(data: RecentAddressListRequest.ResponseData?) {

            unregisterActivity()
            listener?.onSuccess(data)

        }

        override fun onFailure(e: NetworkException?): Boolean {

            unregisterActivity()
            // With no listener, failure handling falls back to the base listener.
            return listener?.onFailure(e) ?: super.onFailure(e)

        }

    }

    fun fetchRecentAddresses() {

        context?.let {

            registerActivity()
            // If no location is cached, null is passed and the request goes out without a
            // position.
            sendRequest(RecentAddressListRequest(context,
                    LocationProvider.instance.getCachedLocation()?.data,
                    responseListener))

        }

    }

}
