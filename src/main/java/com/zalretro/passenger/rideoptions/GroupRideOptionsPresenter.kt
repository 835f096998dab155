/*
 * Adds group-ride display to the base presenter: once a journey is cached, it can hide the
 * other-group panel when that group has cancelled, and it writes the active group's pool savings
 * percent, prefixed with a minus sign, into the fare text. Subclasses opt into hiding through
 * shouldHideOtherGroupIfCancelled.
 */
package com.zalretro.passenger.rideoptions

import android.view.View
import com.zalretro.common.util.setVisibleOrGone
import com.zalretro.passenger.ui.view.booking.RideOptionsView
import fr.airweb.lestaxisbleus.R

abstract class GroupRideOptionsPresenter(rideOptionsView: RideOptionsView, stateView: View?) : BaseRideOptionsPresenter(rideOptionsView, stateView) {

    private var viewGroupOther: View? = null

    override fun initUI() {
        super.initUI()

        viewGroupOther = stateView?.findViewById(R.id.view_group_other)
    }

    override fun updateUI() {
        super.updateUI()

        journey?.apply {
            val activePassengerGroup = activeJourneyPassengerGroup

            if (shouldHideOtherGroupIfCancelled) {
                val otherPassengerGroup = otherJourneyPassengerGroup
                // A missing other group counts as not cancelled, so the panel stays visible.
                val isInCancelledState = otherPassengerGroup?.hasCancelled() ?: false

                viewGroupOther?.setVisibleOrGone(!isInCancelledState)
            }

            activePassengerGroup?.apply {
                textFareEstimate?.setText("-" + estimates?.poolEstimate?.getSavingsPercentString())
            }
        }
    }

    open val shouldHideOtherGroupIfCancelled: Boolean
        get() = false
}
