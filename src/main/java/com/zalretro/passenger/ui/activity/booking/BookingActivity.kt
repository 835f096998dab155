/*
 * Hosts the main booking screen on top of the map activity base. Launch parameters travel as a
 * shared object on the intent: startBookingWithActivity builds them, and onCreate and onNewIntent
 * read them. Those two pass the ride state, any pending activity and the intent itself to one
 * BookingFragment, which getOrCreateMainFragment caches, recovers from the fragment manager or
 * builds. Results, key presses, the status bar colour and the overlay height are delegated to or
 * derived from that fragment. The menu controller is created lazily and refreshed on passenger
 * events or a profile result.
 */
package com.zalretro.passenger.ui.activity.booking

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.zalretro.common.model.RideState
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.util.ViewHelper
import com.zalretro.common.util.shared.callback.GradientSelectListener
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.common.view.navigation.ToolbarHost
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.ride.model.RideState as BookingState
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.config.DebugConfig
import com.zalretro.passenger.ride.events.PassengerEvents.PassengerHolder
import com.zalretro.passenger.model.RideType
import com.zalretro.passenger.controller.menu.MainMenuController
import com.zalretro.passenger.controller.menu.MenuNavigator
import com.zalretro.passenger.ui.activity.ActivityStub
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.activity.base.MapFragmentActivity
import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity
import com.zalretro.passenger.ui.activity.matching.MatchingActivity
import com.zalretro.passenger.ui.activity.notifier.NoShowActivity
import com.zalretro.passenger.ui.activity.profile.ProfileActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.fragment.BookingFragment
import com.zalretro.passenger.ui.fragment.booking.panel.BaseGpsPinFragment
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.location.LocationProvider
import fr.airweb.lestaxisbleus.R

class BookingActivity : MapFragmentActivity(), GradientSelectListener {
    /**
     * Read once in onCreate and used only when getOrCreateMainFragment has to build a new
     * fragment.
     */
    private var launchParams: LaunchParams? = null
    private var mainFragment: BookingFragment? = null
    private var bookingController: MainMenuController? = null
    /**
     * Plain list, so adding the same listener twice means it is notified twice, in insertion
     * order.
     */
    private val mapListeners = ArrayList<MapListener>()

    override fun createMainFragment(extras: Bundle?): ScreenFragment {
        return createFragment(extras) as ScreenFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setDrawerVisible(true)
        // Read before super.onCreate so that any BookingFragment built from here on carries these
        // parameters as its shared argument.
        launchParams = getResult() as LaunchParams?
        super.onCreate(savedInstanceState)
        // Debug builds can jump straight to a configured activity, which is started on top of this
        // one after the base setup.
        if (DebugConfig.isDebugEnabled() && DebugConfig.ACTIVITY_LAUNCH_ON_START != null) {
            startActivity(createIntent(this, DebugConfig.ACTIVITY_LAUNCH_ON_START, null))
        }
        // A pending activity in the launch parameters is handed to the fragment before the intent
        // itself is forwarded.
        val params = SharedObjectHelper.getSharedObject(getIntent()) as LaunchParams?
        if (params != null) {
            val pendingActivity = params.pendingActivity
            if (pendingActivity != null) {
                setPendingActivity(pendingActivity)
            }
        }
        val intent = intent
        forwardIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not only the first, so coming back to this screen checks again for
        // a no-show notice and a driver lookup.
        NoShowActivity.tryShowNoShow(this)
        DriverSearchingActivity.launchIfLookupNeeded(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val params = SharedObjectHelper.getSharedObject(intent) as LaunchParams?
        if (params != null) {
            // startBookingWithActivity always sets hasRide, so the ride passed on can be null, as
            // after startBooking.
            if (params.hasRide) {
                getOrCreateMainFragment().onJourneyStateChanged(params.ride)
            }
            val pendingActivity = params.pendingActivity
            if (pendingActivity != null) {
                setPendingActivity(pendingActivity)
            }
        }
        // Closing the drawer waits until the content view is about to draw, so it happens after
        // the layout pass for the new intent.
        ViewHelper.runOnPreDraw(findViewById(android.R.id.content)) { closeDrawer() }
        LocationProvider.instance.checkSettings(false, this)
        if (intent != null) {
            forwardIntent(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Returning from the profile screen
            645 -> {
                // Only a present ProfileFlag with flag set refreshes the menu, and unlike every
                // other request code this one is never passed on to the fragment.
                val flag = SharedObjectHelper.getSharedObject(data) as ProfileActivity.ProfileFlag?
                if (flag != null && flag.flag) {
                    lockDrawer()
                }
            }
            else -> getOrCreateMainFragment().onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun setPendingActivity(pendingActivity: ActivityStub) {
        getOrCreateMainFragment().handleActivityStub(pendingActivity)
    }

    override fun onPreSetup(savedInstanceState: Bundle?) {
        super.onPreSetup(savedInstanceState)
        if (savedInstanceState != null) {
            restoreFragment(savedInstanceState)
        }
    }

    /**
     * Returns the cached fragment, or else one already in the fragment container, or else a new
     * one carrying launchParams. The result is cached either way, but a new fragment is not added
     * to the fragment manager here.
     */
    fun getOrCreateMainFragment(): BookingFragment {
        var mainFragment = mainFragment
        if (mainFragment == null) {
            val reusedFragment = fragmentManager.findFragmentById(com.zalretro.common.R.id.fragment_container)
            mainFragment = reusedFragment as? BookingFragment
            if (mainFragment != null) {
                Logger.log("Reusing current BookingMainFragment fragment.")
            } else {
                mainFragment = BookingFragment()
                mainFragment.putSharedArgument(launchParams)
            }
        }
        this.mainFragment = mainFragment
        return mainFragment
    }

    override fun onSelected(fragment: ScreenFragment, position: Int) {
        getOrCreateMainFragment().onSelected(fragment, position)
    }

    override fun getOverlayTopHeight(): Int {
        val activity = getOrCreateMainFragment().hostActivity
        // The pin panel lives in the top container of the fragment's host activity, so with no
        // host or another fragment type there, the height is 0.
        val pickFragment: BasePassengerFragment? = if (activity != null) {
            activity.fragmentManager.findFragmentById(R.id.fragment_container_top) as? BaseGpsPinFragment
        } else {
            null
        }
        return (pickFragment as BaseGpsPinFragment?)?.getDefaultPanelHeight() ?: 0
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        var handled: Boolean
        when (keyCode) {
            // In debug builds the R key calls resetToAddress on the fragment and consumes the
            // event; otherwise the key goes to the base class.
            KeyEvent.KEYCODE_R ->
                if (DebugConfig.isDebugEnabled()) {
                    getOrCreateMainFragment().resetToAddress()
                    handled = true
                } else handled = super.onKeyUp(keyCode, event)
            else -> handled = super.onKeyUp(keyCode, event)
        }
        return handled
    }

    private fun forwardIntent(intent: Intent) {
        getOrCreateMainFragment().handleIntent(intent)
    }

    override fun usesStatusBarColor(): Boolean {
        return true
    }

    /**
     * NOT_REAL_PPL is checked first, so it keeps the opaque colour even if it counts as an address
     * state. No state yet or an address state gives the plain neutral colour, and any other state
     * uses the base colour.
     */
    override fun getStatusBarColorRes(): Int {
        val rideState = rideState
        return if (rideState == BookingState.NOT_REAL_PPL) {
            R.color.journey_neutral_dark_opaque
        } else if (rideState == null || rideState.isInAddressState()) {
            R.color.journey_neutral_dark
        } else {
            super.getStatusBarColorRes()
        }
    }

    override fun getDefaultTitle(): String {
        val title = getString(R.string.default_title)
        return if (title == null) "" else title
    }

    override fun shouldHideKeyboard(): Boolean {
        return false
    }

    /**
     * Refreshes the menu only once getMenuController has created the controller; before that it
     * does nothing.
     */
    private fun lockDrawer() {
        if (bookingController != null) {
            bookingController!!.refreshMenu()
        }
    }

    /**
     * Reading this may create the main fragment as a side effect.
     */
    val rideState: BookingState?
        get() = getOrCreateMainFragment().bookingState

    override fun getLayoutResId(): Int {
        return R.layout.activity_booking
    }

    protected fun createFragment(extras: Bundle?): BookingFragment {
        return getOrCreateMainFragment()
    }

    /**
     * Built on the first request and reused afterwards, with the MenuNavigator supplying both
     * listeners.
     */
    override fun getMenuController(): ToolbarHost {
        var bookingController = bookingController
        if (bookingController == null) {
            val itemListener = MenuNavigator()
            bookingController = MainMenuController(this)
            bookingController.setItemListener(itemListener.listener)
            bookingController.setListener(itemListener.itemListener)
        }
        this.bookingController = bookingController
        return bookingController
    }

    override fun isStickyEventBus(): Boolean {
        return true
    }

    fun addMapListener(mapListener: MapListener) {
        mapListeners.add(mapListener)
    }

    fun removeMapListener(mapListener: MapListener) {
        mapListeners.remove(mapListener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same key that restoreFragment reads in onPreSetup, so the field points
        // at the restored instance after recreation.
        fragmentManager.putFragment(outState, "mainFragmentReference", mainFragment)
    }

    private fun restoreFragment(savedInstanceState: Bundle?) {
        if (savedInstanceState != null && savedInstanceState.containsKey("mainFragmentReference")) {
            mainFragment = fragmentManager.getFragment(savedInstanceState, "mainFragmentReference") as BookingFragment
        }
    }

    /**
     * Each passenger event asks for a menu refresh, which has no effect until the menu controller
     * exists.
     */
    fun onEvent(event: PassengerHolder) {
        lockDrawer()
    }

    fun notifyMapStart() {
        for (listener in mapListeners) {
            listener.onMapStart()
        }
    }

    fun notifyMapStop() {
        for (listener in mapListeners) {
            listener.onMapStop()
        }
    }

    fun startPoolingIfClassic() {
        val ride = JourneyCache.get()
        // Only a cached ride of type CLASSIC starts matching and records the analytics event; no
        // cached ride or another type does nothing.
        if (ride?.getType() == RideType.CLASSIC) {
            MatchingActivity.start(this, null, null)
            AnalyticsTracker.trackEvent(R.string.anl_event_try_pooling_matching)
        }
    }

    interface MapListener {
        fun onMapStart()
        fun onMapStop()
    }

    /**
     * Carried between screens as a shared object on the intent rather than as extras.
     */
    class LaunchParams {
        var hasRide: Boolean = false
        var ride: RideState? = null
        var fromNotification: Boolean = false
        var pendingActivity: ActivityStub? = null
    }

    companion object {
        fun startBooking(context: Context?) {
            startBookingWithActivity(context, null, null)
        }

        fun startBookingWithRide(context: Context?, state: RideState?) {
            startBookingWithActivity(context, state, null)
        }

        fun startBookingWithActivity(context: Context?, state: RideState?, activity: ActivityStub?) {
            var context = context
            // A null context falls back to the application instance.
            if (context == null) {
                context = SplytApplication.instance
            }
            val result = LaunchParams()
            // Set even when state is null, so the receiver always forwards the ride.
            result.hasRide = true
            result.ride = state
            result.pendingActivity = activity
            val intent = BaseActivity.createIntent(context, BookingActivity::class.java)
            // The check is by identity, so passing the application explicitly also gets the flags.
            // Starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, and CLEAR_TOP
            // removes activities above an existing BookingActivity in its task.
            if (context === SplytApplication.instance) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            SharedObjectHelper.putSharedObject(intent, result)
            context.startActivity(intent)
        }
    }
}
