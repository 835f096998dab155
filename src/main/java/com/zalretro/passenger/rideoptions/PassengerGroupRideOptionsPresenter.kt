/*
 * Shows the booking fare estimate without the ETA, and fills the first group view with the
 * signed-in passenger once a journey is cached. Cancellation events trigger a full re-render.
 */
package com.zalretro.passenger.rideoptions

import android.view.View
import com.zalretro.common.model.User2
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.ui.view.booking.RideOptionsView
import com.zalretro.passenger.ui.view.booking.UserNamePhotoGroupView
import fr.airweb.lestaxisbleus.R

class PassengerGroupRideOptionsPresenter(rideOptionsView: RideOptionsView, stateView: View?) :
    BaseRideOptionsPresenter(rideOptionsView, stateView) {
    private var viewPassengerGroup: UserNamePhotoGroupView? = null

    override fun initUI() {
        super.initUI()

        viewPassengerGroup =
            stateView?.findViewById<View>(R.id.item_group_1) as? UserNamePhotoGroupView
    }

    override fun updateUI() {
        super.updateUI()

        if (journey != null) {
            // Runs only after the base render; with no journey the view keeps its last user.
            viewPassengerGroup?.setUserA(currentUser as User2?)
        }
    }

    override fun onEvent(event: RideEvents.Cancelled) {
        updateUI()
    }

    override val shouldHandleBookingFareEstimate: Boolean
        get() = true
}
