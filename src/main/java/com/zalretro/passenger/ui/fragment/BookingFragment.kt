/*
 * Runs the booking screen over the map: each RideState picks a pair of panel fragments for the top
 * and bottom containers and a BookingModeController that drives the map, and applyBookingState
 * swaps all three together. The state arrives from EventBus StateChanged events, from
 * restoreFromJourney (which maps the cached passenger's journey state) and from resetToAddress; a
 * saved state name only marks the next equal apply as a restore. Intents, activity results and
 * overlay selections that arrive while there is no controller are held in pending fields and
 * replayed right after the next controller is installed. Map callbacks (move, idle, camera
 * settled, ready) go to the current controller and set the userMoved and pendingMapRefresh flags,
 * which decide when the cached ride is zoomed to again. A profile refresh runs on resume after a
 * stop or a launch from a notification, and when it succeeds the state is restored from the
 * journey.
 */
package com.zalretro.passenger.ui.fragment

import android.app.FragmentManager
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.map.ZoomAwareMapView
import com.zalretro.common.model.Geocode
import com.zalretro.common.model.RideState as JourneyState
import com.zalretro.common.model.Permission
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.util.ViewHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.util.shared.callback.GradientSelectListener as OverlayFragmentResultDelegate
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.controller.booking.BookingController
import com.zalretro.passenger.controller.booking.BookingModeController
import com.zalretro.passenger.controller.booking.EnRouteBookingController
import com.zalretro.passenger.controller.booking.OnBoardBookingController
import com.zalretro.passenger.controller.booking.PickupAddressController
import com.zalretro.passenger.controller.booking.PplPickupController
import com.zalretro.passenger.controller.booking.VotingsController
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest
import com.zalretro.passenger.controller.trip.ApplicationStateMapper
import com.zalretro.passenger.controller.trip.MapMarkers
import com.zalretro.passenger.controller.account.ProfileRetriever
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.booking.estimate.RideQuote
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.ride.events.JourneyEvents
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.ride.model.RideOption
import com.zalretro.passenger.ride.model.RideSelection
import com.zalretro.passenger.ride.model.RideState
import com.zalretro.passenger.ui.activity.ActivityResult
import com.zalretro.passenger.ui.activity.ActivityStub
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.fragment.booking.panel.BaseGpsPinFragment
import com.zalretro.passenger.ui.fragment.booking.panel.BookingBookBottomFragment
import com.zalretro.passenger.ui.fragment.booking.panel.BookingDriverEnRouteFragment
import com.zalretro.passenger.ui.fragment.booking.panel.BookingPplBookBottomFragment
import com.zalretro.passenger.ui.fragment.booking.panel.BookingRideOptionsFragment
import com.zalretro.passenger.ui.fragment.booking.panel.BookingTopFragment
import com.zalretro.passenger.ui.fragment.booking.panel.BookingTopOnBoardFragment
import com.zalretro.passenger.ui.fragment.booking.panel.PickupLocationFragment
import com.zalretro.passenger.ui.fragment.booking.panel.PplBookTopFragment
import com.zalretro.passenger.ui.view.booking.MapPinView
import com.zalretro.passenger.ui.view.booking.RideOptionsView.RideOptionsDelegate
import com.zalretro.passenger.ui.view.tutorial.TutorialController
import com.zalretro.passenger.ui.view.tutorial.TutorialOverlayView
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.SnackbarBuilder
import com.zalretro.passenger.util.animation.AppConfig.Defaults
import com.zalretro.passenger.util.shared.navigation.FragmentStackController
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R

/**
 * Booking screen over the map. The panel fragments in the top and bottom containers and the
 * [BookingModeController] are swapped according to the current [RideState].
 */
class BookingFragment : AbstractMapFragment(), OverlayFragmentResultDelegate, RideOptionsDelegate {
    /**
     * Ride selection, saved and restored with the instance state.
     */
    var rideSelection: RideSelection = RideSelection()
        private set
    /** Forwards the stack events to the fragment in the top container. */
    private val fragmentStackHost: FragmentStackController.FragmentStackHost = object : FragmentStackController.FragmentStackHost {
        // The lookup goes through the host activity's fragment manager. If the top container holds
        // no BasePassengerFragment, or holds one that doesn't implement FragmentStackCallbacks,
        // the event is dropped.
        override fun onFragmentPushed(handler: FragmentStackController, fragment: ScreenFragment, initialized: Boolean) {
            val topFragment = hostActivity?.fragmentManager?.findFragmentById(R.id.fragment_container_top) as? BasePassengerFragment
            if (topFragment is FragmentStackController.FragmentStackCallbacks) {
                (topFragment as FragmentStackController.FragmentStackCallbacks).onFragmentPushed(handler, fragment, initialized)
            }
        }

        // Pops are forwarded the same way as pushes.
        override fun onFragmentPopped(handler: FragmentStackController, fragment: ScreenFragment?, initialized: Boolean) {
            val callback = hostActivity?.fragmentManager?.findFragmentById(R.id.fragment_container_top) as? BasePassengerFragment
            if (callback is FragmentStackController.FragmentStackCallbacks) {
                callback.onFragmentPopped(handler, fragment, initialized)
            }
        }

        // The stacks push and pop through this fragment's own fragmentManager, while the
        // forwarding above looks up the top container through the host activity's manager.
        override fun getManager(handler: FragmentStackController): FragmentManager {
            return fragmentManager
        }
    }

    /**
     * Both stacks share one host, so pushes and pops on either one reach the same top-container
     * fragment. This stack works in the underlay container, and it is the one that back presses
     * pop.
     */
    val topStack = FragmentStackController(
        R.id.fragment_container_underlay,
        fragmentStackHost
    )

    /**
     * Works in the overlay container. It receives onSelected like the top stack but is never
     * popped here.
     */
    private val bottomStack: FragmentStackController = FragmentStackController(
        R.id.fragment_container_overlay,
        fragmentStackHost
    )

    /**
     * The current [RideState] of the booking screen.
     */
    var bookingState: RideState? = null
        private set
    /**
     * The current [BookingModeController] for managing main map's actions.
     */
    var controller: BookingModeController? = null
        private set
    /**
     * Helper class for handling map markers of varying types.
     */
    var mapMarkers: MapMarkers? = null
        private set
    /** The map pin view. */
    var mapPin: MapPinView? = null
        private set
    /**
     * Set in notifyDelegatesInit. onPause, onBackPressed and setFuturePillVisible read it, so they
     * must not run before that call or the lateinit access throws.
     */
    private lateinit var tutorialHelper: TutorialController

    /**
     * Set when the fragment is stopped or was opened from a notification, and consumed in onResume
     * to refresh the profile. Handled results and clearRefreshFlag reset it, and then no refresh
     * follows.
     */
    private var needsRefresh: Boolean = false
    /**
     * Set by every change of the camera target and read by onMapIdle, which zooms to the cached
     * ride only while this flag is set and a ride is active.
     */
    private var pendingMapRefresh: Boolean = false
    /**
     * Becomes true after a gesture move, a programmatic target set or a ride restore, and from
     * then on auto zoom is off.
     */
    private var userMoved: Boolean = false

    /**
     * Because the Fragments can receive information prior to the [.controller] being instantiated
     * from any one activity intent, these can wait and be passed through once they're ready.
     */
    private var pendingIntent: Intent? = null
    /**
     * Each pending field holds one value, so a newer arrival overwrites an older one.
     * applyBookingState replays each one and clears it after installing a controller.
     */
    private var pendingActivityStub: ActivityStub? = null
    private var pendingActivityResult: ActivityResult? = null
    private var pendingFragmentRequest: FragmentRequest? = null
    /**
     * True once onViewStateRestored has found a saved state name. The first applyBookingState with
     * that same state is then treated as a restore, not a repeat.
     */
    private var restoredState: Boolean = false

    /**
     * Both stacks slide their fragments with the same SlideBookingFragment transition settings.
     */
    init {
        topStack.setTransitionOptions(SlideBookingFragment())
        bottomStack.setTransitionOptions(SlideBookingFragment())
    }

    override fun onCreate(savedInstanceState: Bundle?){
        // The launch parameters are read from the arguments before super.onCreate, and the
        // defaults are used when none were shared.
        val defaultParams = BookingActivity.LaunchParams()
        val argumentsBundle = arguments
        val params = SharedObjectHelper.getSharedObjectFromBundle(
            argumentsBundle) ?: defaultParams

        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Opening from a notification forces a profile refresh on the first onResume.
        if (params.fromNotification) {
            needsRefresh = true
        }

        // Both stacks need this fragment as their runner before they can push or pop.
        topStack.attachRunner(this)
        bottomStack.attachRunner(this)
    }

    override fun onStart(){
        super.onStart()
        // The location permission is requested only after the root view has been laid out. The
        // grant callback is empty, and onPermissionDenied ignores a denial.
        ViewHelper.runAfterLayout(view) { requestPermission(Permission.LOCATION) { } }
    }

    override fun onResume(){
        super.onResume()
        // Android delivers onActivityResult before onResume. A result the controller handled has
        // therefore already cleared the flag, and the refresh is skipped.
        if (needsRefresh) {
            needsRefresh = false
            refreshProfile()
        }
        controller?.onBookingResumed()
    }

    override fun onPause() {
        super.onPause()

        // Cancels a tutorial overlay that was scheduled but not yet shown.
        tutorialHelper.cancelShow()
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        // The map view is cast to ZoomAwareMapView, so the layout must provide that type.
        mapMarkers = MapMarkers(mapView as ZoomAwareMapView)

        mapPin = rootView.findViewById<View>(R.id.map_view_pin) as? MapPinView

        // The callback picks the tutorial anchor: the future-ride pill of the top
        // BookingTopFragment, or the pill of the bottom BookingBookBottomFragment when the top has
        // no pill view. Only a visible pill is used. In that case the overlay text and click
        // action are set, the tutorial is marked as shown so that setFuturePillVisible stops
        // scheduling it, and the pill's wrapper view becomes the anchor. Returning null means
        // there is no anchor.
        tutorialHelper = TutorialController(rootView) { overlay: TutorialOverlayView ->
            val topF = hostActivity?.fragmentManager?.findFragmentById(R.id.fragment_container_top) as? BookingTopFragment
            var future = topF?.getPillController()
            if (future?.pillView == null) {
                val botF = hostActivity?.fragmentManager?.findFragmentById(R.id.fragment_container_bottom) as? BookingBookBottomFragment
                future = botF?.getPillController()
            }
            if (future != null) {
                val pillView = future.pillView
                if (pillView != null && future.isPillVisible()) {
                    overlay.textId = R.string.tutorial_future_ride
                    overlay.onAnchorClickListener = PillClickAction(pillView)
                    AppConfig.markTutorialPrebook()
                    return@TutorialController pillView.findViewById<View>(R.id.view_future_ride_wrapper)
                }
            }
            null
        }

        // The first booking state is applied only after the root view has a size, because the
        // panels and the map padding depend on measured heights.
        layoutWhenReady()
    }

    override fun onStop(){
        super.onStop()

        // Any return from the stopped state triggers a profile refresh in onResume.
        needsRefresh = true

        controller?.onPause()
    }

    override fun onDetach(){
        super.onDetach()

        Logger.d("Booking Fragment Detached.")
        // The controller is stopped and dropped on detach. onDestroy repeats this, which does
        // nothing if it has already run.
        controller?.onStop()
        controller = null
    }

    override fun onDestroy(){
        super.onDestroy()

        controller?.onStop()
        controller = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Copied to a local so the smart cast holds across the calls.
        val controller = controller

        if (controller != null) {
            // A handled result clears needsRefresh, so the coming onResume doesn't refresh the
            // profile. Without a controller, the result waits for applyBookingState.
            if (controller.handleActivityResult(requestCode, resultCode, data)) {
                needsRefresh = false
            }
        } else {
            pendingActivityResult = ActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Passes the result to the controller, or keeps it until a controller is set.
     *
     * @param activityResult contains a result code, and data result from the activity result
     */
    fun handleActivityStub(activityResult: ActivityStub) {
        val controller = controller

        if (controller != null) {
            // As in onActivityResult, a handled stub cancels the pending profile refresh.
            if (controller.handleResult(activityResult)) {
                needsRefresh = false
            }
        } else {
            pendingActivityStub = activityResult
        }
    }

    override fun onSelected(fragment: ScreenFragment, requestCode: Int){
        // Both stacks see every selection before the controller does.
        topStack.onSelected(fragment, requestCode)
        bottomStack.onSelected(fragment, requestCode)

        val controller = this.controller

        if (controller != null) {
            // A controller that doesn't implement the delegate gets nothing, and the selection
            // isn't stored. A selection is kept only while there is no controller at all.
            if (controller is OverlayFragmentResultDelegate) {
                val listener = controller as OverlayFragmentResultDelegate
                listener.onSelected(fragment, requestCode)
            }
        } else {
            pendingFragmentRequest = FragmentRequest(fragment, requestCode)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater?) {
        val controller = this.controller

        if (controller != null) {
            // The controller's defaultResult is used as a menu resource id, and zero or a negative
            // value means no menu. applyBookingState calls invalidateOptionsMenu so that the new
            // controller's menu gets inflated.
            val menuId = controller.defaultResult

            if (menuId > 0 && inflater != null) {
                inflater.inflate(menuId, menu)
            }
        }
    }

    override fun onBackPressed(fromActivity: Boolean): Boolean {
        // An open tutorial overlay takes the back press first.
        if (tutorialHelper.hideOverlay()) {
            return true
        }

        val controller = controller
        // back stays true only while nothing has consumed the press. The controller is asked
        // first, then the top stack is popped, then the base class is asked, and the short-circuit
        // means a later step runs only when the earlier ones declined. For example, if the
        // controller declines and the stack pops a fragment, back becomes false and true is
        // returned.
        var back = controller == null || !controller.handleBackPress(fromActivity)
        back = back && (!topStack.popFragment() && !super.onBackPressed(
            fromActivity
        ))

        return !back
    }

    fun onGeocodeResolved(geocode: Geocode?) {
        // A null geocode, or one without a valid location, leaves the camera where it is.
        if (geocode != null && geocode.hasValidLocation()) {
            moveToLatLng(ViewUtils.toLatLng(geocode), false, null)
        }
    }

    /**
     * Applies the map padding for the current top and bottom panel heights.
     *
     * @param resume passed on to the map padding callback
     * @param callback run by the map padding callback
     */
    private fun animatePanels(resume: Boolean, callback: Runnable?) {
        // Both slots are looked up by container as BaseGpsPinFragment. A missing panel, or one of
        // another type, keeps the default height.
        val topF = hostActivity?.fragmentManager?.findFragmentById(R.id.fragment_container_top) as? BaseGpsPinFragment
        val bottomF = hostActivity?.fragmentManager?.findFragmentById(R.id.fragment_container_bottom) as? BaseGpsPinFragment

        // Without tracking, the fixed values apply (148 on top, 0 at the bottom) whatever panels
        // are shown. With tracking, the dimens are only the fallback, and the panels' measured
        // heights replace them.
        val hasTopStatusBar = controller != null && controller!!.isTrackingEnabled
        var topHeight = if (hasTopStatusBar)
            ViewUtils.getDimenPixelSize(R.dimen.booking_fragment_top_height)
        else
            148
        var bottomHeight = if (hasTopStatusBar)
            ViewUtils.getDimenPixelSize(R.dimen.booking_fragment_bottom_height)
        else
            0

        topF?.let {
            if (hasTopStatusBar) {
                topHeight = topF.getPanelHeight()
            }
        }

        bottomF?.let {
            if (hasTopStatusBar) {
                bottomHeight = bottomF.getPanelHeight()
            }
        }

        // The padding is the larger of the two heights; for example, top 200 and bottom 320 give
        // 320. Both heights are also passed to the callback separately.
        val padding = Math.max(topHeight, bottomHeight)

        mapView.getMapAsync(MapPaddingCallback(resume, padding, topHeight, bottomHeight, callback))
    }

    /**
     * Hands the map to the controller, then runs the callback.
     *
     * @param callback to execute once the map is ready
     */
    private fun moveMapThen(callback: Runnable?) {
        // getMapAsync calls back once the map is available, so the controller's padding and the
        // callback run at that point, not synchronously.
        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {
                controller?.setMapPadding(googleMap)
                callback?.run()
            }
        })
    }

    /**
     * Restores the cached ride on the map, or shows the default camera when there is none.
     */
    fun restoreBooking() {
        val ride: Ride? = JourneyCache.get()

        if (ride != null) {
            // zoomToJourney receives userMoved as it was before this call. It is set afterwards,
            // so later restores pass true and auto zoom stays off.
            val inRide = userMoved
            zoomToJourney(ride, isInRide(), inRide)

            pendingMapRefresh = false
            userMoved = true
        } else {
            // With no cached ride, the camera centers on the current location.
            centerOnCurrentLocation(null)
        }
    }

    override fun onMapReady(map: GoogleMap, runnable: Runnable?) {
        // Each map-ready callback reapplies the panel padding with resume false and then runs the
        // given runnable.
        animatePanels(false, runnable)
    }

    override fun onCameraSettled() {
        super.onCameraSettled()
        // After the camera settles, the controller reapplies its map padding.
        moveMapThen(null)
    }

    /**
     * Passes the [Intent] to the controller, or keeps it until a controller is set.
     *
     * @param intent the {@link Intent} to handle
     */
    @Synchronized
    fun handleIntent(intent: Intent) {
        // Locked on this fragment, so concurrent calls store or deliver intents one at a time.
        // Only the latest undelivered intent is kept.
        if (controller == null) {
            this.pendingIntent = intent
        } else {
            controller?.onIntent(intent)
        }
    }

    /**
     * Turns on and off the map pin.
     *
     * @param visible `true` if the map
     * pin should be visible, `false` otherwise
     */
    private fun setMapPinVisible(visible: Boolean) {
        // Does nothing until notifyDelegatesInit has found the pin view.
        mapPin?.let {
            ViewUtils.setVisibleOrGone(it, visible)
        }
    }

    override fun onMapMoving() {
        // Map movement starts the controller and asks the activity for its map-start notice.
        if (controller != null) {
            controller!!.onStart()
        }

        showDialogs(true)
    }

    override fun onVisibilityChanged(moving: Boolean) {
        // Only the end of motion sends the map-stop notice, but the controller hears both the
        // start and the end.
        if (!moving) {
            showDialogs(false)
        }

        controller?.onVisibilityChanged(moving)
    }

    override fun onMapMoveEnd() {
        // The end of a move reaches the controller as onMapLoaded, and the start of a move (below)
        // as onMapClicked.
        if (controller != null) {
            controller!!.onMapLoaded()
        }
    }

    override fun onMapMoveStart() {
        if (controller != null) {
            controller!!.onMapClicked()
        }
    }

    /**
     * Asks the [BookingActivity], if it hosts this fragment, to show one of its dialogs.
     *
     * @param enabled `true` for the standard dialog, `false` for the other one
     */
    private fun showDialogs(enabled: Boolean) {
        // Outside a BookingActivity, both calls are skipped.
        val activity = activity as? BookingActivity

        if (enabled) {
            activity?.notifyMapStart()
            return
        } else {
            activity?.notifyMapStop()
        }
    }

    override fun onMapIdle() {
        val hasLocation = hasLocation()
        if (!hasLocation) {
            // Without a location fix, the location settings are checked on every idle.
            locationManager.checkSettings(false, activity)
        }

        // Read as (ride active and pendingMapRefresh) or no location. With a ride active, an idle
        // after a camera change restores the ride and clears the flag. The next idle takes the
        // other branch and sets the flag again, so restores and default handling alternate unless
        // the camera changes in between.
        if (isRideActive() && pendingMapRefresh || !hasLocation) {
            // A controller that requires a location keeps the camera where it is.
            if (!(controller?.isLocationRequired ?: false)) {
                restoreBooking()
            }

            pendingMapRefresh = false
        } else {
            // Searchable controllers skip the base idle handling.
            if (!(controller?.isSearchable ?: false)) {
                super.onMapIdle()
            }

            pendingMapRefresh = true
        }
    }

    override fun onLatLngChanged(target: LatLng?, gesture: Boolean) {
        super.onLatLngChanged(target, gesture)

        if (gesture) {
            // Only user gestures count as a user move, but every target change marks the map for
            // refresh.
            this.userMoved = true
        }
        this.pendingMapRefresh = true
    }

    override fun onLatLngSet(target: LatLng?) {
        super.onLatLngSet(target)
        // A programmatic target set also counts as a move and switches auto zoom off.
        this.userMoved = true
    }

    override fun isMapReady(): Boolean {
        // A controller with search enabled marks the map as ready even when the base check says it
        // isn't.
        return (controller?.isSearchEnabled ?: false) || super.isMapReady()
    }

    /**
     * @return true while the user hasn't moved the map and the passenger's journey is idle.
     */
    override val isAutoZoomEnabled: Boolean get() {
        val passenger = BasePassengerFragment.passenger
        // Needs both conditions: no user move yet, and a cached passenger whose journey state is
        // IDLE. A missing passenger gives false.
        return !userMoved && passenger?.journeyState == JourneyState.IDLE
    }

    override val canZoomToPickup: Boolean get() {
        return false
    }
    override fun isEventBusEnabled(): Boolean {
        return true
    }

    override fun isEventBusSticky(): Boolean {
        // Sticky events are also delivered when the fragment registers, so the last StateChanged
        // can reach a newly created fragment.
        return true
    }

    fun shouldShowMap(): Boolean {
        // Without a controller, the map is shown and no pickup is required.
        return controller?.shouldShowMap() ?: true
    }

    /**
     * @return true if the current controller requires a pickup location, false otherwise.
     */
    fun isPickupRequired(): Boolean {
        return controller?.isPickupRequired() ?: false
    }

    override val layoutId: Int get() {
        return R.layout.fragment_booking_main
    }

    override val title: String get() {
        // A title from the top-container fragment wins. The title is derived from the booking
        // state only when that title is null.
        val passengerFragment = hostActivity?.fragmentManager?.findFragmentById(R.id.fragment_container_top) as? BasePassengerFragment
        val topTitle = passengerFragment?.title

        if (topTitle != null) {
            return topTitle
        }

        val titleId = when (bookingState) {
            RideState.DRIVER_EN_ROUTE -> R.string.booking_driver_en_route_title
            RideState.IN_RIDE -> R.string.booking_in_ride_title
            else -> R.string.title_activity_booking
        }

        return getString(titleId)
    }

    override fun getJourneyRequest2(): RideQuote? {
        val activity = hostActivity
        val bookingF = activity?.fragmentManager?.findFragmentById(R.id.fragment_container_top) as? BookingTopFragment
        val journey = bookingF?.journey

        // Never null: when the top container isn't a BookingTopFragment or has no journey, an
        // empty RideQuote is returned.
        return journey ?: RideQuote()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The ride selection is stored as a Parcelable and the state by its enum name, and
        // onViewCreated and onViewStateRestored read them back.
        outState.putParcelable(KEY_BOOKING_CONFIG, rideSelection as Parcelable)
        bookingState?.let { outState.putString(KEY_CURRENT_BOOKING_STATE, it.name) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // Read before super.onViewCreated and then removed from the bundle, so the base class
            // doesn't see this key.
            rideSelection = savedInstanceState.getParcelable<Parcelable>(KEY_BOOKING_CONFIG) as RideSelection
            savedInstanceState.remove(KEY_BOOKING_CONFIG)
        }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            val stateExists = savedInstanceState.containsKey(KEY_CURRENT_BOOKING_STATE)
            if (stateExists) {
                val stateName = savedInstanceState.getString(KEY_CURRENT_BOOKING_STATE)
                // valueOf throws IllegalArgumentException for a name that isn't a RideState
                // constant.
                bookingState = RideState.valueOf(stateName!!)
                // Makes the next applyBookingState with this same state a restore.
                restoredState = true
            }
        } else {
            // With no saved state, an equal state in applyBookingState is a plain repeat.
            restoredState = false
        }
    }

    /**
     * Restores the booking state from the journey once the [.rootView] has been laid out.
     */
    private fun layoutWhenReady() {
        // A height of 0 means the view isn't laid out yet. The wait callback retries only while
        // the fragment is still added, so a removed fragment ends the loop.
        if (rootView.height == 0) {
            ViewUtils.waitForSize(rootView) { _: Int, _: Int ->
                if (isAdded) {
                    layoutWhenReady()
                }

                true
            }
        } else {
            restoreFromJourney()
        }

    }

    /**
     * Sets the [.bookingState] to the passed in value.
     *
     * @param bookingState the booking state to reflect
     */
    fun setBookingState(bookingState: RideState) {
        // Applies the state with no location and no options.
        applyBookingState(bookingState, null)
    }

    /**
     * Sets the [.bookingState] to the passed in value, swaps in the matching panel fragments and
     * [BookingModeController], and hands it any pending intent or results.
     *
     * @param state the booking state to apply
     * @param location the most current location, i.e. pickup; may be null
     * @param options the non-null options related to the [RideState]
     */
    fun applyBookingState(state: RideState, location: LatLng?, vararg options: RideOption) {
        // A detached fragment ignores state changes entirely.
        if (isDetached) {
            return
        }

        // A restore is the first call after onViewStateRestored with the saved state; for example,
        // ADDRESS is saved, restored and then applied again, which gives true. Any other repeat of
        // the current state only resyncs the controller and refreshes the screen, without swapping
        // anything.
        val skipColorAnimation: Boolean = restoredState && state == bookingState
        if (state == bookingState && !skipColorAnimation) {
            controller?.syncJourneyState()

            refreshScreen()
            return
        } else {
            // The restore mark is spent and the new state is stored before the host check below,
            // so bookingState is already updated if that check returns.
            restoredState = false
            bookingState = state
        }

        var topF: BaseGpsPinFragment? = null
        // Defaults: a blank bottom panel, no top panel, the drawer hidden, the pin hidden and no
        // active ride.
        var bottomF: BaseGpsPinFragment? = BlankBottomFragment()
        var drawerVisible = false
        // null here means the pin's visibility is left as it is.
        var mapPinStatus: Boolean? = false
        var rideActive = false
        var newController: BookingModeController? = null
        val slideGroupWait: Boolean
        val activity = activity as? BookingActivity

        // The swap needs a BookingActivity host. Without one, the app's splash screen is opened
        // instead.
        if (activity == null) {
            SplytApplication.getInstance().openSplash()
            return
        }

        when (state) {
            // Each case picks the top panel, the bottom panel and the controller. slideGroupWait
            // marks the address-type cases whose panels are not replaced on a restore.
            RideState.DRIVER_EN_ROUTE -> {
                topF = BookingDriverEnRouteFragment()
                bottomF = BookingRideOptionsFragment()
                newController = EnRouteBookingController(activity)

                slideGroupWait = false
                rideActive = true
            }

            RideState.IN_RIDE -> {
                topF = BookingTopOnBoardFragment()
                bottomF = BookingRideOptionsFragment()
                newController = OnBoardBookingController(activity)

                slideGroupWait = false
                rideActive = true
            }

            RideState.VOTING -> {
                topF = BlankBottomFragment()
                bottomF = BlankBottomFragment()
                newController = VotingsController(activity)

                slideGroupWait = false
            }

            RideState.NOT_REAL_ADDRESS_AFTER_PPL -> {
                topF = PickupLocationFragment()
                bottomF = BookingBookBottomFragment()
                newController = PickupAddressController(activity, location)

                // The pin keeps whatever visibility it had.
                mapPinStatus = null
                drawerVisible = true
                slideGroupWait = true
            }

            RideState.NOT_REAL_PPL -> {
                // The pin shows while no PPL pickup is selected and hides once one is selected.
                val removeNeeded = !rideSelection.isPickupPPLSelected

                topF = PplBookTopFragment()
                bottomF = BookingPplBookBottomFragment()
                newController = PplPickupController(activity)

                mapPinStatus = removeNeeded
                drawerVisible = true
                slideGroupWait = true
            }

            RideState.ADDRESS -> {
                // Warnings about a disabled location are skipped when SKIP_REV_GEOCODE is among
                // the options.
                val warnForDisabledLocation =  !RideOption.SKIP_REV_GEOCODE.isIn(options)

                topF = BookingTopFragment()
                bottomF = BookingBookBottomFragment()
                newController = BookingController(activity, location, warnForDisabledLocation)

                mapPinStatus = true
                drawerVisible = true
                slideGroupWait = true
            }

            else -> slideGroupWait = false
        }

        // Address-type states ask the top panel, through its arguments, to zoom to the PPL, unless
        // SKIP_ZOOM is passed.
        if (state.isInAddressState() && !RideOption.SKIP_ZOOM.isIn(options)) {
            val zoomArgs = Bundle(1)
            zoomArgs.putBoolean("ZOOM_TO_PPL", true)

            topF!!.setArguments(zoomArgs)
        }

        if (!state.isInAddressState()) {
            // Leaving the address states clears the selection. The dropoff survives only when PPL
            // markers are placed: one placed PPL position keeps the dropoff, and none clears
            // everything. The PPL markers are removed either way.
            val hasCurrentPPL = !(mapMarkers?.pplSelected2?.getAllPositions()?.isEmpty() ?: true)

            if (hasCurrentPPL) {
                rideSelection.clearExceptDropoff()
            } else {
                rideSelection.clear()
            }

            mapMarkers?.pplSelected2?.clear()
        }

        // A null status leaves the pin unchanged.
        mapPinStatus?.let { setMapPinVisible(it) }
        // The old controller is stopped before the new one is installed and started.
        controller?.onStop()
        controller = newController

        newController!!.onBookingStarted(state, skipColorAnimation)
        requestLocationUpdates()
        // Held input is replayed in this order: intent, activity stub, activity result, overlay
        // selection. Each one is cleared after it is replayed.
        if (pendingIntent != null) {
            newController.onIntent(pendingIntent!!)
            pendingIntent = null
        }

        if (pendingActivityStub != null) {
            newController.handleResult(pendingActivityStub!!)
            pendingActivityStub = null
        }

        if (pendingActivityResult != null) {
            newController.handleActivityResult(
                pendingActivityResult!!.requestCode,
                pendingActivityResult!!.resultCode,
                pendingActivityResult!!.data
            )
            pendingActivityResult = null
        }

        val request = pendingFragmentRequest
        // controller already equals newController at this point. A selection is replayed to, and
        // cleared by, a controller that implements the delegate; otherwise it stays pending.
        if (request != null && controller is OverlayFragmentResultDelegate) {
            (newController as OverlayFragmentResultDelegate).onSelected(
                request.fragment,
                request.requestCode
            )
            pendingFragmentRequest = null
        }

        // Dialogs are dismissed except in the en-route and in-ride states.
        if (!rideActive) {
            activity.dismissDialogFragment()
        }

        activity.closeDrawer()
        activity.setDrawerVisible(drawerVisible)

        // A restore keeps the current toolbar.
        if (!skipColorAnimation) {
            activity.clearToolbar()
        }

        // Rebuilds the options menu from the new controller's defaultResult.
        activity.invalidateOptionsMenu()
        activity.redirectIfNeeded()

        // On a restore of an address-type state, the panels aren't replaced and the screen isn't
        // refreshed here.
        if (skipColorAnimation && slideGroupWait) {
            return
        }

        // Once the top panel has laid out, the controller gets the map padding and then onInit, so
        // onInit runs with the panel heights known.
        topF!!.setResultCallback(object : ScreenFragment.LayoutListener {
            override fun onLayoutReady(fragment: ScreenFragment) {
                moveMapThen(Runnable { controller?.onInit() })
            }
        })

        // showFragmentInSlot refreshes a panel of the same class instead of replacing it.
        showFragmentInSlot(BaseGpsPinFragment.SlideDirection.TOP, topF)
        showFragmentInSlot(BaseGpsPinFragment.SlideDirection.BOTTOM, bottomF)

        refreshScreen()
    }

    /**
     * @return true if there is an active ride, false otherwise
     */
    fun isRideActive(): Boolean {
        // Only DRIVER_EN_ROUTE and IN_RIDE count as an active ride.
        return isInRide() || isDriverEnRoute()
    }

    /**
     * @return true if the driver is approaching the pickup location, false otherwise
     */
    fun isDriverEnRoute(): Boolean {
        return bookingState === RideState.DRIVER_EN_ROUTE
    }

    /**
     * @return true if the rider is on-board, false otherwise
     */
    fun isInRide(): Boolean {
        return bookingState === RideState.IN_RIDE
    }

    /**
     * Sets the [.bookingState] to [RideState.ADDRESS], then restores the previous state
     * after a delay.
     */
    fun resetToAddress() {
        val state = this.bookingState

        // Because this goes through setBookingState, the panels and the controller are replaced
        // twice. With no previous state, the screen stays in ADDRESS.
        setBookingState(RideState.ADDRESS)

        if (state != null) {
            // The delayed task runs regardless of the state at that time, so any change made in
            // between is overwritten by the saved state.
            MainThreadHelper.postDelayed(Defaults.getResetDelay()) {
                setBookingState(state)
            }
        }
    }

    /**
     * Shows a fragment in the top or bottom slot, or refreshes the fragment there when it is
     * of the same class.
     *
     * @param slot which slot; Top or bottom
     * @param newF to show
     */
    private fun showFragmentInSlot(slot: BaseGpsPinFragment.SlideDirection, newF: BasePassengerFragment?) {
        // When newF is null, the class comparison uses a blank bottom fragment.
        val newFragment = newF ?: BlankBottomFragment()
        val activity = hostActivity

        if (activity != null) {
            val slotContainerId =
                if (slot == BaseGpsPinFragment.SlideDirection.TOP)
                    R.id.fragment_container_top
                else
                    R.id.fragment_container_bottom

            val oldF: BasePassengerFragment? = activity.fragmentManager?.findFragmentById(slotContainerId) as? BasePassengerFragment
            // isNew selects the plain slide-in exit animation for an empty slot, and the delayed
            // one when a panel is being replaced.
            val isNew = oldF == null

            // A panel of the same class stays and is refreshed; for example, ADDRESS after
            // NOT_REAL_ADDRESS_AFTER_PPL keeps the BookingBookBottomFragment in the bottom slot.
            if (oldF != null && newFragment.javaClass.isInstance(oldF)) {
                oldF.refreshScreen()
            } else {
                // Configured as the transaction settings for showFragmentWith: the target
                // container, no toolbar, a back stack entry and the slide animations for the slot.
                val fragment = SlideBookingFragment()
                fragment.setContainerId(slotContainerId)
                fragment.setShowToolbar(false)
                fragment.setAddToBackStack(true)
                fragment.setAnimated(true)
                fragment.setEnterAnimRes(if (slot == BaseGpsPinFragment.SlideDirection.TOP)
                    R.animator.booking_slide_out_up
                else
                    R.animator.booking_slide_out_down)

                fragment.setExitAnimRes(if (isNew)
                    if (slot == BaseGpsPinFragment.SlideDirection.TOP)
                        R.animator.booking_slide_in_down
                    else
                        R.animator.booking_slide_in_up
                else
                    if (slot == BaseGpsPinFragment.SlideDirection.TOP)
                        R.animator.booking_slide_in_down_delayed
                    else
                        R.animator.booking_slide_in_up_delayed)

                activity.showFragmentWith(newF, fragment)
            }
        }
    }

    /** Clears the refresh flag. */
    fun clearRefreshFlag() {
        needsRefresh = false
    }

    /**
     * Restores the booking state from the journey when the passenger's journey state matches
     * the given one, otherwise refreshes the profile. Clears the refresh flag in both cases.
     *
     * @param journeyState the journey state to compare with
     */
    fun onJourneyStateChanged(journeyState: JourneyState?) {
        // A null state skips the comparison and goes straight to the profile refresh.
        if (journeyState != null) {
            val currentState = BasePassengerFragment.passenger

            if (currentState?.journeyState == journeyState) {
                clearRefreshFlag()
                restoreFromJourney()
                return
            }
        }

        clearRefreshFlag()
        // This refresh passes false to the profile request, unlike the default true used by the
        // other callers.
        refreshProfile(false)
    }

    override fun onPermissionDenied(permission: Permission) {

    }

    private fun postDismissed(event: RideEvents.RouteSelected) {
        // The event itself is unused; only a Dismissed event is posted.
        EventBus.getDefault().post(RideEvents.Dismissed())
    }

    fun onEvent(event: RideEvents.RouteSelected) {
        postDismissed(event)
        // Removing the sticky copy stops it from being delivered again on the next registration.
        EventBus.getDefault().removeStickyEvent(event)
    }

    fun onEvent(event: RideEvents.AddressesChanged) {
        // Address changes mark the initial zoom as done.
        setInitialZoomDone(true)
    }

    fun onEvent(event: RideEvents.StateChanged) {
        // Leaving the PPL states drops the PPL selection before the state is applied. The state
        // and options must be non-null, or the !! throws.
        if (!event.state!!.isInPPLState) {
            rideSelection.clearPPL()
        }

        applyBookingState(event.state!!, event.location, *event.options!!)
    }

    /**
     * Refreshes the profile and restores the booking state from the journey on success.
     *
     * @param attemptRestore passed on to the profile request
     */
    fun refreshProfile(attemptRestore: Boolean = true) {
        // The request is built only when the runnable runs, so it uses the activity that is
        // present at that time.
        val runnable = Runnable {
            val retriever = ProfileRetriever(
                activity,
                object : RetrieveProfileRequest.Listener() {
                override fun onSuccess(data: RetrieveProfileRequest.ResponseData?) {
                    // A success that arrives after the fragment has left the resumed state doesn't
                    // restore.
                    if (isResumed) {
                        restoreFromJourney()
                    }
                }

                override fun onFailure(exception: NetworkException?): Boolean {
                    // A failure reports no internet, then leaves the return value to the
                    // listener's default handling.
                    SplytApplication.getInstance().notifyNoInternet()
                    return super.onFailure(exception)
                }
            })

            retriever.requestProfile(attemptRestore)
        }

        // When not resumed, the flag is cleared because the deferred run already covers the
        // refresh, and the request waits until resume.
        if (isResumed) {
            runnable.run()
        } else {
            clearRefreshFlag()
            runWhenResumed(runnable)
        }
    }

    private fun restoreFromJourney() {
        val passenger = ApplicationStateCache.getPassenger()
        // Starts from ADDRESS, so with no cached passenger the screen goes to ADDRESS.
        var state: RideState? = RideState.ADDRESS
        var unknown = true

        if (passenger != null) {
            state =
                ApplicationStateMapper.toApplicationState(
                    passenger.journeyState,
                    rideSelection
                )

            // A journey state with no mapping leaves state null, so nothing is applied.
            unknown = state == null
        }

        // An authenticated user sees the unknown-state snackbar when there is no cached passenger
        // or no mapping. In the first case, ADDRESS is still applied.
        if (unknown && ApplicationStateCache.get().hasAuthenicatedUser()) {
            SnackbarBuilder
                .build(view, R.string.dialog_unknown_journey_state, 0)
                .show()
        }

        if (state != null) {
            setBookingState(state)
        }
    }

    public override fun getRequestType(): RideState? {
        // Returns the current booking state, which is null before the first apply or restore.
        return bookingState
    }

    private fun openBooking(params: BookingActivity.LaunchParams?) {
        val intent = createIntent(activity, BookingActivity::class.java, params)
        // The host's resumed state is passed to startActivityIfEnabled as its enabling flag. A
        // null params opens the booking activity without launch parameters.
        BaseActivity.startActivityIfEnabled(activity, intent, (hostActivity?.isResumed2() == true))
    }

    fun onEvent(event: JourneyEvents.JourneyChanged) {
        // Journey changes are ignored unless the host activity is resumed.
        if ((hostActivity?.isResumed2() == true)) {
            val journey = event.journey

            // With no journey, the profile is refreshed. An on-board group restores the screen.
            // Otherwise the booking activity reopens unless the group was canceled, and a no-show
            // also posts JourneyLoaded.
            if (journey == null) {
                refreshProfile()
            } else {
                if (journey.isActiveGroupOnBoardState) {
                    restoreFromJourney()
                } else {
                    if (!journey.isActiveGroupInCanceledState) {
                        openBooking(null)
                    }

                    if (journey.isActiveGroupInNoShowState) {
                        EventBus.getDefault().post(JourneyEvents.JourneyLoaded(journey))
                    }
                }
            }
        }
    }

    fun setFuturePillVisible(visible: Boolean) {
        // Once the prebook tutorial is marked as shown, pill visibility no longer schedules or
        // cancels it.
        if (!AppConfig.isTutorialPrebook()) {
            if (visible) {
                tutorialHelper.scheduleShow()
            } else {
                tutorialHelper.cancelShow()
            }
        }
    }

    companion object {
        /**
         * Bundle keys written by onSaveInstanceState and read back in onViewCreated and
         * onViewStateRestored.
         */
        private val KEY_BOOKING_CONFIG = "BOOKING_CONFIG"
        private val KEY_CURRENT_BOOKING_STATE = "current_booking_state"
    }
}
