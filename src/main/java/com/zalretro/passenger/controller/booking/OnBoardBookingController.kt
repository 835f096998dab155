/*
 * Drives the booking screen once the passenger is on board. It marks the pickup and dropoff of the
 * active passenger group, draws the driver and route, and lets the passenger change the dropoff.
 * Ride start and each Cancelled event redraw the markers through startPolling, and lastJourney
 * keeps the ride from the previous update so a Cancelled event can tell whether to refresh the
 * screen. Changing the dropoff is a round trip: an Opened event launches address search under
 * request code 53, the result arrives in handleActivityResult, and a successful dropoff update
 * refreshes the fragment.
 */
package com.zalretro.passenger.controller.booking

import android.content.Intent
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.model.RideState
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.controller.NotificationController
import com.zalretro.passenger.controller.network.booking.UpdateJourneyDropoffRequest
import com.zalretro.passenger.controller.journey.UpdateJourneyDropoffController
import com.zalretro.passenger.ride.model.RideState as BookingState
import com.zalretro.passenger.ride.model.StopType
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.ride.events.JourneyEvents.Reset
import com.zalretro.passenger.model.RoutePolylines
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.map.overlay.PointMarker
import com.zalretro.passenger.map.overlay.PolylineStyle
import com.zalretro.passenger.notification.NotificationType
import com.zalretro.passenger.notification.SplytNotification
import com.zalretro.passenger.ui.activity.booking.AddressSearchActivity
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.fragment.journey.details.BaseRideDetailsFragment
import com.zalretro.passenger.util.DrawableUtils
import com.zalretro.passenger.util.RideHelper
import fr.airweb.lestaxisbleus.R

class OnBoardBookingController : JourneyTrackingController {

    private var routeOverlay: RoutePolylines? = null

    override val isSearchEnabled: Boolean
        get() = true

    override val isRouteEnabled: Boolean
        get() = true

    /**
     * With isRouteEnabled fixed at true, each read centres the map, switches the driver route on
     * and returns true.
     */
    override val isSearchable: Boolean
        get() {
            val searchable = if (isRouteEnabled) {
                centerOnDriver()
                setDriverRouteEnabled(true)
                true
            } else {
                super.isSearchable
            }

            return searchable
        }

    /**
     * Reading this switches the driver route off before deferring to the base class.
     */
    override val isLocationRequired: Boolean
        get() {
            setDriverRouteEnabled(false)
            return super.isLocationRequired
        }

    override val defaultResult: Int
        get() = R.menu.menu_booking_on_board

    override fun shouldShowMap(): Boolean
        = false

    override val titleResId: Int
        get() = R.string.anl_screen_journey_on_board

    override val isTrackingEnabled: Boolean
        get() = true

    override val isPollingEnabled: Boolean
        get() = true

    // ride as of the last update
    private var lastJourney: Ride? = null

    /**
     * A successful dropoff change only refreshes the fragment.
     */
    private val dropoffListener = object : UpdateJourneyDropoffRequest.Listener() {
        override fun onSuccess(responseData: UpdateJourneyDropoffRequest.ResponseData) {
            refreshFragment()
        }
    }

    /**
     * Constructor
     *
     * @param activity host activity
     */
    constructor(activity: BookingActivity?) : super(activity) {}


    override fun onBookingStarted(state: BookingState?, stopped: Boolean) {
        super.onBookingStarted(state, stopped)
        // The snapshot is first set here; while it is null the Cancelled handler does nothing at
        // all.
        lastJourney = rideStore
        startPolling()
    }

    override fun onInit() {
        fragment.refreshScreen()
    }

    override fun onStop() {
        super.onStop()
        mapController?.journeyPoints2?.clear()

        if (routeOverlay != null) {
            routeOverlay!!.removeAll()
        }

        routeOverlay = null
    }

    override fun onRouteUpdated(polylineCodes: List<LatLng>) {
        super.onRouteUpdated(polylineCodes)
        replaceRouteOverlay(polylineCodes)
    }

    /**
     * The new route is drawn before the old one is removed, so a route stays on screen between the
     * two steps.
     */
    private fun replaceRouteOverlay(polylineCodes: List<LatLng>) {
        val mapView = fragment.mapView
        val oldOverlay = routeOverlay

        routeOverlay = mapView.drawRoute(polylineCodes, DrawableUtils.aquamarineColor, PolylineStyle.NORMAL)

        if (oldOverlay != null) {
            oldOverlay.removeAll()
        }
    }

    /**
     * Request code 53 matches the address search launched by the Opened event; the data is read
     * whatever the result code, and a missing result or one without a location changes nothing.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val handled = super.handleActivityResult(requestCode, resultCode, data)

        // the next address
        if (requestCode == 53) {

            // either way
            handleAddressResult(data)
        }

        return handled
    }

    /**
     * Marks the pickup and dropoff of the active passenger group, skipping whichever the group
     * lacks, then pushes the driver; with no stored ride nothing is drawn. Runs on booking start
     * and after each Cancelled event that finds a snapshot.
     */
    private fun startPolling() {
        val journey = rideStore
        if (journey != null) {
            val passengerGroup = journey.activeJourneyPassengerGroup
            if (passengerGroup != null && passengerGroup.hasPickup()) {
                val latLng = ViewUtils.toLatLng(passengerGroup.pickup)!!

                val marker = PointMarker(PointMarker.PointType.ADDRESS_PICKUP_ON_BOARD, latLng)

                // can be null
                val mapMarkers = mapController
                mapMarkers?.journeyPoints2?.addOrUpdate(marker)
            }

            if (passengerGroup != null && passengerGroup.hasDropoff()) {
                val latLng = ViewUtils.toLatLng(passengerGroup.dropoff)!!

                val marker = PointMarker(PointMarker.PointType.ADDRESS_DROPOFF, latLng)

                // can be null
                val mapMarkers = mapController
                mapMarkers?.journeyPoints2?.addOrUpdate(marker)
            }

            pushDriverToMap()
        }
    }

    private fun handleAddressResult(data: Intent?) {
        // The shared object must be an AddressSearchResult or null; any other type makes the cast
        // throw.
        val result = SharedObjectHelper.getSharedObject<Any>(data) as AddressSearchActivity.AddressSearchResult?

        val context = context
        if (context != null && result != null) {

            val location = result.location

            if (location != null) {
                // The update's success reaches dropoffListener, which refreshes the fragment.
                UpdateJourneyDropoffController(context, dropoffListener).updateDropoff(location)
            }
        }
    }

    /**
     * Hands control to the activity's startPoolingIfClassic; both a pool-match notification intent
     * and the Searching event lead here.
     */
    private fun stopPolling() {
        activity?.startPoolingIfClassic()
    }

    override fun onIntent(intent: Intent?) {
        super.onIntent(intent)
        if (intent != null) {
            val notification = SplytNotification.from(intent)
            if (notification?.type == NotificationType.POOL_LOOKUP_NEW_MATCH) {
                stopPolling()
            }
        }
    }

    /**
     * Notification event.
     *
     * @param event dispatched
     */
    fun onEvent(event: NotificationController.NotificationEvent) {

        // forward to next screen
        if (NotificationType.isVoting(event.notification.type)) {
            // Voting notifications restart the booking activity in the voting state; unlike the
            // Reset handler, no isActive check is made.
            BookingActivity.startBookingWithRide(activity, RideState.VOTING)
        }
    }

    /**
     * Opened event.
     *
     * @param event dispatched
     */
    fun onEvent(event: RideEvents.Opened) {
        // Without a context no intent is built and nothing launches; the new-task flags are added
        // before launching under request code 53.
        val intent = context?.let { AddressSearchActivity.createIntent(it, StopType.DROPOFF, null) }

        // can be null
        if (intent != null) {
            ViewUtils.addNewTaskFlags(intent)
            startActivityForResult(intent, 53)
        }
    }


    /**
     * Searching event.
     *
     * @param event fired from event bus
     */
    fun onEvent(event: RideEvents.Searching) {
        stopPolling()
    }

    /**
     * Cancelled event.
     *
     * @param event fired from event bus
     */
    override fun onEvent(event: RideEvents.Cancelled) {
        val journey = rideStore
        if (journey != null) {
            val lastJourney = lastJourney
            if (lastJourney != null) {
                // Example: if the stored ride keeps its state but its locations differ from the
                // snapshot, the screen refreshes; a state change alone does not. In both cases the
                // snapshot is replaced and the markers are redrawn.
                if (RideHelper.hasSameState(journey, lastJourney) && RideHelper.hasDifferentLocations(journey, lastJourney)) {
                    fragment.refreshScreen()
                }

                this.lastJourney = journey

                startPolling()
            }
        }
    }

    /**
     * Reset event.
     *
     * @param event fired from event bus
     */
    fun onEvent(event: Reset) {
        // detail ride - should only be invoked for current ride (booking screen)
        if (isActive) {
            val fragment = BaseRideDetailsFragment.newInstance()
            this.fragment.topStack.showFragment(fragment)
        }
    }

    companion object

}
