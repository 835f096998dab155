/*
 * Leaves both base flags off; its RideOptionsLoaded handler only re-renders and never requests a
 * new estimate.
 */
package com.zalretro.passenger.rideoptions

import android.view.View
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.ui.view.booking.RideOptionsView

class FareUpdateRideOptionsPresenter(rideOptionsView: RideOptionsView, stateView: View?) : BaseRideOptionsPresenter(rideOptionsView, stateView) {

    public override fun onEvent(event: RideEvents.RideOptionsLoaded) {
        updateUI()
    }
}
