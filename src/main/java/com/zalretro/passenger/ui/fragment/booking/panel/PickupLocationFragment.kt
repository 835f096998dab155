/*
 * Top booking panel for a fixed pickup rather than one chosen by dragging the map pin. It disables
 * the location button and replaces a visible map pin with a single marker at the selected pickup.
 * Tapping the pickup address posts a ride state change. The remaining overrides turn off map
 * centering, address load-state display, location-info fetching and location updates.
 */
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
        viewPickup.setLocationButtonIsEnabled(false)
    }

    override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()

        // Stops here when there is no main fragment or it has no map pin view.
        val mapPinView = activityFragment?.mapPin ?: return

        // Only a visible pin is swapped for a marker, so a later ready call after the pin is
        // hidden leaves the markers as they are.
        if (ViewUtils.isVisible(mapPinView)) {
            // Hide the location pin
            mapPinView.visibility = View.GONE

            val markerManager = activityFragment?.mapMarkers?.journeyPoints2
            // When the pickup has no location, the pin is still hidden but the existing markers
            // are not cleared.
            rideSelection.getPickup().location?.let {
                markerManager?.clear()
                markerManager?.addOrUpdate(LocationMarkerItem(it))
            }
        }
    }

    override fun onAddressClick(view: View?) {
        // A pickup tap posts NOT_REAL_PPL with zooming and reverse geocoding skipped. Taps on any
        // other address go to the base handling.
        if (isPickupView(view)) {
            EventBus.getDefault().post(RideEvents.StateChanged(RideState.NOT_REAL_PPL, null,
                    RideOption.SKIP_ZOOM,
                    RideOption.SKIP_REV_GEOCODE))
        } else {
            super.onAddressClick(view)
        }
    }

    override fun applyMapCenter(): Boolean {
        return false
    }

    override fun setAddressState(bookingAddressType: StopType, state: LoadState) {
        // No implementation
    }

    override fun fetchLocationInfo(controller: LocationInfoController,
                                   lng: LatLng?) {
        // No op
    }

    override fun updateLocation(lng: LatLng?): Boolean {
        return false
    }
}
