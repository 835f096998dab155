/*
 * Looks up drivers near a location and publishes them through NearestDriversCache and the
 * EventBus, not through the listener. On success with a non-null driver list, the cached estimate
 * is updated in place with the drivers and pickup ETA, written back, and announced as
 * DriversLoaded. On failure, DriversLoaded(null) is posted first, and then the listener, if any,
 * supplies the failure result. The listener's onSuccess is never called.
 */
package com.zalretro.passenger.controller.journey

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.booking.GetDriversAroundRequest
import com.zalretro.passenger.cache.NearestDriversCache
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.model.RideEstimate as NearestDriverEstimate
import de.greenrobot.event.EventBus

class DriversAroundController(context: Context, val listener: GetDriversAroundRequest.Listener?) : BaseRequestController<GetDriversAroundRequest, GetDriversAroundRequest.ResponseData?>(context) {
    private val innerListener: GetDriversAroundRequest.Listener = object : GetDriversAroundRequest.Listener() {
        override fun onSuccess(responseData: GetDriversAroundRequest.ResponseData) {
            val availableDrivers = responseData.drivers
            // A response with null drivers changes nothing and posts no event, so subscribers keep
            // whatever was last loaded.
            if (availableDrivers != null) {
                // Requires the cache to already hold an estimate, because a null here throws
                // NullPointerException from !!.
                val nearestDriverEstimate: NearestDriverEstimate = NearestDriversCache.get()!!
                nearestDriverEstimate.drivers = availableDrivers
                nearestDriverEstimate.nearestDriverPickupEtaSeconds = responseData.pickupEta
                NearestDriversCache.update(nearestDriverEstimate)
                EventBus.getDefault().post(RideEvents.DriversLoaded(nearestDriverEstimate))
            }
        }

        override fun onFailure(e: NetworkException?): Boolean {
            EventBus.getDefault().post(RideEvents.DriversLoaded(null))
            if (listener != null) {
                return listener.onFailure(e)
            }
            return super.onFailure(e)
        }
    }

    // Searches with the default radius of 3200
    fun fetchDriversNear(location: LatLng) {
        fetchDriversInRadius(location, 3200)
    }

    fun fetchDriversInRadius(location: LatLng, radius: Int) {
        if (context != null) {
            val parameters = GetDriversAroundRequest.Parameters()
            parameters.latitude = location.latitude
            parameters.longitude = location.longitude
            // The integer radius is sent as a Double, so the default 3200 becomes 3200.0.
            parameters.radius = radius.toDouble()
            sendRequest(GetDriversAroundRequest(context, parameters, innerListener))
        }
    }
}
