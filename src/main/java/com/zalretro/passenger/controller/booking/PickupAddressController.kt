/*
 * Handles pickup at a PPL location: on start it records the pickup's location and posts a switch
 * to ADDRESS state when the pickup is not a PPL or has no location. While resumed, each refresh of
 * the shared driver poller fetches drivers near that location. Each DriversLoaded event then feeds
 * the poller, redraws the PPL marker with the nearest-driver ETA and updates the pin countdown.
 */
package com.zalretro.passenger.controller.booking

import com.google.android.gms.maps.model.LatLng
import com.zalretro.passenger.controller.nearby.DriversAroundPoller
import com.zalretro.passenger.controller.nearby.LastValueByMode
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.core.ride.booking.model.DriverMarkerItem
import com.zalretro.passenger.ride.model.RideOption
import com.zalretro.passenger.ride.model.RideState
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import de.greenrobot.event.EventBus

class PickupAddressController(activity: BookingActivity, location: LatLng?) : BookingController(activity, location, false) {
    private var pickupLocation: LatLng? = null

    /**
     * {@inheritDoc}
     */
    override fun onBookingStarted(rideState: RideState?, restored: Boolean) {
        super.onBookingStarted(rideState, restored)

        pickupLocation = journey?.getPickup()?.location

        // A null pickup gives a null location, so it also causes the switch to ADDRESS.
        if (journey?.getPickup()?.isFromPPL() == false || pickupLocation == null) {
            // Pickup is not a PPL (or has no location), so switch to address mode
            EventBus.getDefault().post(RideEvents.StateChanged(RideState.ADDRESS))
        }
    }

    public override fun onBookingResumed() {
        super.onBookingResumed()

        // Get callbacks from the Driver Poller
        driversAroundPoller.listener = (object : DriversAroundPoller.DriversAroundListener {
            override fun onRefresh() {
                centerOnPickup()
            }
        })
    }

    override fun onPickupReset(reset: Boolean): Boolean {
        // The reset argument is ignored and the method always returns true.
        EventBus.getDefault().post(RideEvents.StateChanged(RideState.NOT_REAL_PPL, null, RideOption.SKIP_ZOOM, RideOption.SKIP_REV_GEOCODE))

        return true
    }

    override fun onEvent(event: RideEvents.DriversLoaded) {
        // Hand the drivers to the shared poller
        driversAroundPoller.resolveWithMode(event.drivers, getSearchType())

        val minEta = event.drivers?.nearestDriverPickupEta

        pickupLocation?.let { loc ->
            // Keep the PPL marker on the pickup, showing the nearest driver ETA
            mapController?.pplSelected2?.addOrUpdate(DriverMarkerItem(loc, minEta ?: 0))
        }

        updateDrivers(event.drivers)
    }

    override fun getSearchType() = LastValueByMode.SearchMode.ADDRESS_PPL

    protected override fun centerOnPickup() {
        // No fetch happens while pickupLocation is null.
        pickupLocation?.let { loc ->
            driversAroundPoller.controller.fetchDriversNear(loc)
        }
    }
}
