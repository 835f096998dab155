/*
 * A top-pinned panel shown during the ride. It attaches its toolbar to the host activity and shows
 * an ETA view for the current journey and its progress, and tapping the ETA view posts Opened.
 * Each ready pass restyles the toolbar, sets the journey, then updates the ETA. This pass reruns
 * on RideEvents.Cancelled and JourneyEvents.Paused. Network registration is dropped while a
 * fragment is pushed over this one and restored when one is popped.
 */
package com.zalretro.passenger.ui.fragment.booking.panel

import android.os.Bundle
import android.view.View
import com.zalretro.common.view.SplytToolbar
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.ride.events.JourneyEvents
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.booking.BookingProgressEtaView
import com.zalretro.passenger.util.ViewUtils as ToolbarHelper
import com.zalretro.passenger.util.shared.navigation.FragmentStackController
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R

class BookingTopOnBoardFragment : BaseGpsPinFragment(), FragmentStackController.FragmentStackCallbacks {
    private var splytToolbar: SplytToolbar? = null
    private var etaView: BookingProgressEtaView? = null
    /**
     * Kept in a field, so every init gives the ETA view the same delegate instance.
     */
    private val etaDelegate: BookingProgressEtaView.Delegate = object: BookingProgressEtaView.Delegate() {
        override fun onClicked(view: BookingProgressEtaView) {
            EventBus.getDefault().post(RideEvents.Opened())
        }
    }

    protected override fun notifyDelegatesInit(bundle: Bundle?) {
        super.notifyDelegatesInit(bundle)
        this.etaView = this.rootView.findViewById<View>(R.id.view_eta) as? BookingProgressEtaView
        this.etaView?.delegate = this.etaDelegate
        this.splytToolbar = this.rootView.findViewById<View>(R.id.view_toolbar) as? SplytToolbar
        this.hostActivity?.attachToolbar(this.splytToolbar?.toolbar, false)

    }

    protected override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()
        ToolbarHelper.applyToolbarStyle(this.splytToolbar)
        // The journey is assigned before the ETA update. The root's laid-out state is passed into
        // updateEta together with the shared progress.
        this.etaView?.journey = BasePassengerFragment.currentJourney
        this.etaView?.updateEta(BasePassengerFragment.journeyProgress, this.isRootLaidOut)
    }

    protected override fun isEventBusEnabled(): Boolean {
        return true
    }

    override fun shouldPinToBottom(): Boolean {
        return false
    }

    override fun getSlideDirection(): BaseGpsPinFragment.SlideDirection {
        return BaseGpsPinFragment.SlideDirection.TOP
    }

    fun onEvent(event: RideEvents.Cancelled) {
        this.notifyDelegatesReady()
    }

    fun onEvent(event: JourneyEvents.Paused) {
        this.notifyDelegatesReady()
    }

    override fun getPanelHeight(): Int {
        // Returns the ETA view's bottom edge within its parent, or 0 before init or if the view is
        // missing.
        return if (this.etaView != null) this.etaView!!.bottom else 0
    }

    override val title: String get() {
        val rideType = this.getString(if (BasePassengerFragment.isClassicJourney) R.string.generic_classic else R.string.generic_pool)
        // Builds the in-ride title followed by the ride type in parentheses. The classic label is
        // used only when isClassicJourney is true, and the pool label otherwise.
        return String.format("%s (%s)", *arrayOf<Any>(this.getString(R.string.booking_in_ride_title), rideType))
    }

    override val layoutId: Int get() {
        return R.layout.fragment_booking_top_on_board
    }

    override fun onFragmentPushed(controller: FragmentStackController, fragment: ScreenFragment, animated: Boolean) {
        this.setNetworkRegistered(false)
    }

    override fun onFragmentPopped(controller: FragmentStackController, fragment: ScreenFragment?, animated: Boolean) {
        this.setNetworkRegistered(true)
    }
}
