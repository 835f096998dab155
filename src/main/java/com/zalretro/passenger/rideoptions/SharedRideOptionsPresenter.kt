/*
 * Shared-ride presenter with exactly the dual-group behavior, adding nothing of its own.
 */
package com.zalretro.passenger.rideoptions

import android.view.View
import com.zalretro.passenger.ui.view.booking.RideOptionsView

class SharedRideOptionsPresenter(rideOptionsView: RideOptionsView, stateView: View?) : DualGroupRideOptionsPresenter(rideOptionsView, stateView)
