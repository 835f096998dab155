package com.zalretro.passenger.ui.fragment.booking.panel

import android.os.Bundle
import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.controller.address2.LocationInfoController
import com.zalretro.passenger.ride.model.LoadState
import com.zalretro.passenger.core.booking.selection.model.LocationMarkerItem
import com.zalretro.passenger.ride.model.RideOption
import com.zalretro.passenger.ride.model.RideState
import com.zalretro.passenger.ride.model.StopType
import com.zalretro.passenger.ride.events.RideEvents
import de.greenrobot.event.EventBus

class PickupLocationFragment : BookingTopFragment() {

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)
        getPickupView().setLocationButtonIsEnabled(false)
    }

    override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()

        val mapPinView = activityFragment?.mapPinView ?: return

        if (ViewUtils.isVisible(mapPinView)) {
            // Hide the location pin
            mapPinView.visibility = View.GONE

            val markerManager = activityFragment?.mapController?.markerManager
            rideSelection.getPickup().getLocation()?.let {
                markerManager?.clear()
                markerManager?.addOrUpdate(LocationMarkerItem(it))
            }
        }
    }

    override fun handleViewClick(view: View?) {
        if (isPickupView(view)) {
            EventBus.getDefault().post(RideEvents.StateChanged(RideState.NOT_REAL_PPL, null,
                    RideOption.SKIP_ZOOM,
                    RideOption.SKIP_REV_GEOCODE))
        } else {
            super.handleViewClick(view)
        }
    }

    override fun hasPendingAddress(): Boolean {
        return false
    }

    override fun openPoolOfferScreen(bookingAddressType: StopType, state: LoadState) {
        // No implementation
    }

    override fun onLocationChanged(controller: LocationInfoController,
                                   lng: LatLng?) {
        // No op
    }

    override fun isLocationAllowed(lng: LatLng?): Boolean {
        return false
    }
}
