/*
 * Shows two passenger groups side by side: after the base and group rendering, the first group
 * view gets the journey's active group and the second the other group. It hides the other-group
 * panel once that group cancels, and it re-renders on a cancellation event.
 */
package com.zalretro.passenger.rideoptions

import android.view.View
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.ui.view.booking.RideOptionsView
import com.zalretro.passenger.ui.view.booking.UserNamePhotoGroupView
import fr.airweb.lestaxisbleus.R

open class DualGroupRideOptionsPresenter(rideOptionsView: RideOptionsView, stateView: View?) : GroupRideOptionsPresenter(rideOptionsView, stateView) {
    private var groupFirst: UserNamePhotoGroupView? = null
    private var groupSecond: UserNamePhotoGroupView? = null

    override fun initUI() {
        super.initUI()

        groupFirst = stateView?.findViewById<View>(R.id.item_group_1) as? UserNamePhotoGroupView
        groupSecond = stateView?.findViewById<View>(R.id.view_namephoto_group_2) as? UserNamePhotoGroupView
    }

    override fun updateUI() {
        super.updateUI()

        // Without a cached journey the group views keep their last content.
        val journey = journey ?: return

        this.groupFirst?.setPassengerGroup(journey.activeJourneyPassengerGroup)
        this.groupSecond?.setPassengerGroup(journey.otherJourneyPassengerGroup)
    }

    public override fun onEvent(event: RideEvents.Cancelled) {
        updateUI()
    }

    override val shouldHideOtherGroupIfCancelled: Boolean
        get() = true
}
