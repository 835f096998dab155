/*
 * A top-pinned panel shown while the driver is on the way. It attaches its own toolbar to the host
 * activity and shows pickup info for the current journey, and tapping that view calls the driver.
 * Init finds the views and makes this fragment the pickup view's delegate. Each ready pass
 * restyles the toolbar and reloads the journey, and a Cancelled event invalidates the options menu
 * before repeating that pass. Network registration is switched off while a fragment is pushed over
 * this one and back on when one is popped.
 */
package com.zalretro.passenger.ui.fragment.booking.panel

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.zalretro.common.view.SplytToolbar
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.booking.estimate.Journey
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.booking.BookingPickupInfoView
import com.zalretro.passenger.util.RideHelper
import com.zalretro.passenger.util.ViewUtils as ToolbarHelper
import com.zalretro.passenger.util.shared.navigation.FragmentStackController
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R

class BookingDriverEnRouteFragment : BaseGpsPinFragment(), BookingPickupInfoView.Delegate, FragmentStackController.FragmentStackCallbacks {
    private var splytToolbar: SplytToolbar? = null
    private var pickupInfoView: BookingPickupInfoView? = null

    protected override fun notifyDelegatesInit(bundle: Bundle?) {
        super.notifyDelegatesInit(bundle)
        this.splytToolbar = this.rootView.findViewById<View>(R.id.view_toolbar) as? SplytToolbar
        this.pickupInfoView = this.rootView.findViewById<View>(R.id.view_pickup_info) as? BookingPickupInfoView
        // The toolbar is null if the view is missing or is not a SplytToolbar. The whole call is
        // skipped when hostActivity is null.
        this.hostActivity?.attachToolbar(this.splytToolbar?.toolbar, false)

        this.pickupInfoView?.delegate = this
    }

    protected override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()
        ToolbarHelper.applyToolbarStyle(this.splytToolbar)
        // The shared current journey is read again on every pass, so the view follows any change
        // made since the last ready pass.
        this.pickupInfoView?.journey = BasePassengerFragment.currentJourney
    }

    protected override fun isEventBusEnabled(): Boolean {
        return true
    }

    override val layoutId: Int get() {
        return R.layout.fragment_booking_driver_en_route
    }

    override fun shouldPinToBottom(): Boolean {
        return false
    }

    override fun getSlideDirection(): BaseGpsPinFragment.SlideDirection {
        return BaseGpsPinFragment.SlideDirection.TOP
    }

    fun onEvent(event: RideEvents.Cancelled) {
        // When the fragment has no activity, the menu refresh is skipped but the ready pass below
        // still runs.
        if (this.getActivity() != null) {
            this.getActivity().invalidateOptionsMenu()
        }

        this.notifyDelegatesReady()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the menu items, including menu_cancel, would not be passed to this
        // fragment's onOptionsItemSelected.
        this.setHasOptionsMenu(true)
    }

    override val title: String get() {
        val activeJourney = BasePassengerFragment.activeJourneyPassengerGroup
        // The arrived title is used only when an active journey exists and its state is ARRIVED.
        // In every other case the en-route title is used.
        return this.getString(if (activeJourney != null && activeJourney.state === Journey.JourneyState.ARRIVED) R.string.booking_driver_en_route_arrived_title else R.string.booking_driver_en_route_title)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == R.id.menu_cancel) {
            // After posting Finished, the item is still handed to the superclass, and the
            // superclass result is returned.
            EventBus.getDefault().post(RideEvents.Finished())
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onFragmentPushed(controller: FragmentStackController, fragment: ScreenFragment, animated: Boolean) {
        this.setNetworkRegistered(false)
    }

    override fun onFragmentPopped(controller: FragmentStackController, fragment: ScreenFragment?, animated: Boolean) {
        this.setNetworkRegistered(true)
    }

    override fun onClicked(view: BookingPickupInfoView) {
        RideHelper.callDriver(this)
    }

    override fun getDefaultPanelHeight(): Int {
        // Returns the pickup view's bottom edge within its parent, or 0 before init or if the view
        // is missing.
        return if (this.pickupInfoView != null) this.pickupInfoView!!.bottom else 0
    }
}
