/*
 * Turns on both base features: the nearest-driver ETA text and the booking fare estimate,
 * including fresh estimate requests on ride events.
 */
package com.zalretro.passenger.rideoptions

import android.view.View
import com.zalretro.passenger.ui.view.booking.RideOptionsView

class FareEstimateRideOptionsPresenter(rideOptionsView: RideOptionsView, stateView: View?) :
    BaseRideOptionsPresenter(rideOptionsView, stateView) {

    override val shouldSetNearestDriverEtaText: Boolean
        get() = true

    override val shouldHandleBookingFareEstimate: Boolean
        get() = true
}
