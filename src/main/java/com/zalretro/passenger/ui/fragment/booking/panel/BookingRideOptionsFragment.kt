/*
 * A bottom panel holding ride options and a try-pool button. Tapping the button posts Searching,
 * and the options view reports to the activity fragment as its delegate. Each ready pass, run on
 * resume and on Cancelled, recomputes whether the try-pool button is shown. A global
 * NotificationType flag is set to true on resume, and onPause sets it back to false.
 */
package com.zalretro.passenger.ui.fragment.booking.panel

import android.os.Bundle
import android.view.View
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.notification.NotificationType
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.booking.RideOptionsView
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R

class BookingRideOptionsFragment : BaseGpsPinFragment() {
    private var rideOptionsView: RideOptionsView? = null
    private var tryPoolButton: View? = null

    protected override fun notifyDelegatesInit(bundle: Bundle?) {
        super.notifyDelegatesInit(bundle)
        this.rideOptionsView = this.rootView.findViewById<View>(R.id.view_ride_options) as? RideOptionsView
        this.tryPoolButton = this.rootView.findViewById(R.id.button_try_pool)
        this.tryPoolButton?.setOnClickListener {
            EventBus.getDefault().post(RideEvents.Searching())
        }
        // The cast throws if activityFragment is non-null but does not implement
        // RideOptionsDelegate. A null activityFragment leaves the delegate null.
        this.rideOptionsView?.delegate = this.activityFragment as RideOptionsView.RideOptionsDelegate?
    }

    protected override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()
        val passenger = BasePassengerFragment.passenger
        var showTryPool: Boolean = false
        // The try-pool button needs a pool id on the current ride and pooling to be allowed
        if (passenger != null && passenger.isJourneyState && BasePassengerFragment.isClassicJourney) {
            val poolId = passenger.current.poolId
            // For example, a passenger in journey state on a classic journey, with a poolId set
            // and pooling allowed, sees the button. A null or empty poolId hides it.
            showTryPool = !poolId.isNullOrEmpty() && this.isPoolAllowed()
        }

        // Visibility is set from the flag on every pass, so a button shown earlier is hidden again
        // once any condition stops holding.
        this.tryPoolButton?.let { ViewUtils.setVisibleOrGone(it, showTryPool) }
    }

    override val layoutId: Int get() {
        return R.layout.fragment_booking_bottom_ride_options
    }

    override fun shouldPinToBottom(): Boolean {
        return false
    }

    override fun getSlideDirection(): BaseGpsPinFragment.SlideDirection {
        return BaseGpsPinFragment.SlideDirection.BOTTOM
    }

    private fun isPoolAllowed(): Boolean {
        // Future journeys use the future-pool setting and all other journeys use the plain pool
        // setting.
        return if (JourneyCache.isFutureJourney) ChoiceConfiguration.isAllowBookingFuturePool else ChoiceConfiguration.isAllowPool
    }

    fun onEvent(event: RideEvents.Cancelled) {
        this.notifyDelegatesReady()
    }

    override fun onResume() {
        super.onResume()
        this.notifyDelegatesReady()
        // The flag is set after the refresh, and onPause resets it to false.
        NotificationType.isPoolOfferReceivedChangeScreenDisable = true
    }

    override fun onPause() {
        super.onPause()
        NotificationType.isPoolOfferReceivedChangeScreenDisable = false
    }

    override fun getPanelHeight(): Int {
        // Returns 0 until init has found the options view.
        return if (this.rideOptionsView != null) this.rideOptionsView!!.height else 0
    }
}
