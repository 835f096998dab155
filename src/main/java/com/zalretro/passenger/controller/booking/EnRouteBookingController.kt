/*
 * Drives the booking screen while an assigned driver is heading to the pickup. It draws the pickup
 * marker, the driver and the route, and turns server and notification events into screen changes.
 * Ride-start, progress and route callbacks from the tracking base class feed the marker and
 * overlay helpers, and onStop clears the markers and the route overlay. Cancelling takes two
 * steps: a Finished event fetches the fee details, and their listener opens the notifier screen
 * under request code 59. A matching result, or a details-screen button, then leads to pushPooling,
 * which sends the cancel request after a delay.
 */
package com.zalretro.passenger.controller.booking

import android.content.Intent
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.model.RideState
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.common.util.MapDefaults
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.util.shared.callback.GradientSelectListener
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.controller.NotificationController
import com.zalretro.passenger.controller.network.booking.CancelCurrentJourneyRequest
import com.zalretro.passenger.controller.network.booking.GetCancelJourneyDetailsRequest
import com.zalretro.passenger.controller.journey.CancelCurrentJourneyController
import com.zalretro.passenger.controller.journey.CancelJourneyDetailsController as GetCancelJourneyDetailsController
import com.zalretro.passenger.ride.model.RideState as BookingState
import com.zalretro.passenger.ride.events.JourneyEvents
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.ride.events.JourneyEvents.Reset
import com.zalretro.passenger.model.JourneyProgress
import com.zalretro.passenger.model.RoutePolylines
import com.zalretro.passenger.map.overlay.CountdownPointMarker
import com.zalretro.passenger.map.overlay.PointMarker
import com.zalretro.passenger.map.overlay.PolylineStyle
import com.zalretro.passenger.notification.NotificationType
import com.zalretro.passenger.notification.SplytNotification
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.activity.notifier.NotifierUserActivity
import com.zalretro.passenger.ui.fragment.journey.details.BaseRideDetailsFragment
import com.zalretro.passenger.util.DrawableUtils
import com.zalretro.passenger.util.animation.AppConfig
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R

class EnRouteBookingController : JourneyTrackingController, GradientSelectListener {

    /**
     * Polyline currently drawn for the route; replaceRouteOverlay swaps it, and onStop removes it
     * and sets the field back to null.
     */
    private var routeOverlay: RoutePolylines? = null

    /**
     * Runs when the delayed cancel request sent by pushPooling succeeds; it only asks the fragment
     * to refresh the profile.
     */
    private val cancelJourneyListener = object : CancelCurrentJourneyRequest.Listener() {
        override fun onSuccess(responseData: CancelCurrentJourneyRequest.ResponseData) {
            fragment.refreshProfile()
        }
    }

    /**
     * Handles the reply to the details request sent on a Finished event; no screen opens when no
     * ride is stored or the controller has no context.
     */
    private val cancelDetailsListener = object : GetCancelJourneyDetailsRequest.Listener() {
        override fun onSuccess(responseData: GetCancelJourneyDetailsRequest.ResponseData) {
            val ride = rideStore

            // can be null
            val context = context
            if (ride != null && context != null) {
                val navigator = NotifierUserActivity.createJourneyCancelIntent(context, ride, responseData.fee, responseData.currencyCode)

                // delegate navigation
                startActivityForResult(navigator, 59)
            }
        }
    }

    /**
     * Reading this property has a side effect: it switches the driver route off before deferring
     * to the base class.
     */
    override val isSearchable: Boolean
        get() {
            setDriverRouteEnabled(false)
            return super.isSearchable
        }

    /**
     * Because isRouteEnabled is fixed at true here, each read centres the map on the user, driver
     * and pickup, switches the driver route on and returns true.
     */
    override val isLocationRequired: Boolean
        get() {
            val locationRequired = if (isRouteEnabled) {
                centerOnDriver()
                setDriverRouteEnabled(true)
                true
            } else {
                super.isLocationRequired
            }

            return locationRequired
        }

    override val isTrackingEnabled: Boolean
        get() = true

    override val isSearchEnabled: Boolean
        get() = true

    override val isPollingEnabled: Boolean
        get() = true

    override val isRouteEnabled: Boolean
        get() = true

    // no menu once the driver has arrived
    override val defaultResult: Int
        get() = if (isDriverArrived) {
            -1
        } else {
            R.menu.menu_booking_driver_en_route
        }

    override val titleResId: Int
        get() = R.string.anl_screen_journey_waiting_driver

    /**
     * False when no ride is stored, so a missing ride is treated like a driver still on the way.
     */
    private val isDriverArrived: Boolean
        get() = rideStore?.hasDriverArrived() ?: false

    /**
     * Constructor
     *
     * @param activity host activity
     */
    constructor(activity: BookingActivity?) : super(activity) {}

    override fun onBookingStarted(state: BookingState?, stopped: Boolean) {
        super.onBookingStarted(state, stopped)
        startPolling()
    }

    /**
     * Redraws the pickup marker and pushes the driver onto the map, and does nothing when no ride
     * is stored; booking start and the Cancelled event both call it.
     */
    fun startPolling() {
        if (rideStore != null) {
            updatePickupMarker()
            pushDriverToMap()
        }
    }

    /**
     * Called on booking start and on each progress update, so the countdown above the pickup
     * follows the latest pickupEta; it needs an estimate with a pickup and a live context.
     */
    private fun updatePickupMarker() {
        val progress = this.progress
        val journey = estimator
        if (journey != null && context != null && journey.hasPickup()) {
            val pickup = journey.pickup
            // If hasPickup is true but the pickup itself is null, the marker is placed at the
            // map's default location instead of being skipped.
            val latLng = pickup?.let { ViewUtils.toLatLng(it) } ?: MapDefaults.defaultLocation()

            // the countdown is only shown while the driver is on the way
            val marker: PointMarker = if (isDriverArrived) {
                PointMarker(PointMarker.PointType.ADDRESS_PICKUP_EN_ROUTE, latLng)
            } else {
                val countdownMarker = CountdownPointMarker(PointMarker.PointType.ADDRESS_PICKUP_EN_ROUTE, latLng)
                countdownMarker.setCountdown(progress.pickupEta)
                countdownMarker
            }

            mapController?.journeyPoints2?.addOrUpdate(marker)
        }
    }

    /**
     * The driver marker's animation is resumed here and paused in onPause, so it is stopped while
     * the screen is paused.
     */
    override fun onBookingResumed() {
        super.onBookingResumed()

        driverMarker?.animator?.resume()
    }

    override fun onInit() {
        fragment.refreshScreen()
    }

    override fun onPause() {
        super.onPause()

        driverMarker?.animator?.pause()
    }

    override fun onStop() {
        super.onStop()

        // Clearing the journey points removes the pickup marker; the next onBookingStarted draws
        // it again through startPolling.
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

    override fun onProgressUpdated(progress: JourneyProgress?) {
        super.onProgressUpdated(progress)
        updatePickupMarker()
    }

    override fun onIntent(intent: Intent?) {
        super.onIntent(intent)
        val notification = SplytNotification.from(intent)
        handleNotification(notification)
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val handled = super.handleActivityResult(requestCode, resultCode, data)

        // the notifier screen confirmed the cancellation
        if (requestCode == 59 && resultCode == 525) {
            pushPooling()
        }

        return handled
    }

    /**
     * Only button 537 of a BaseRideDetailsFragment reaches pushPooling; other fragments and
     * buttons are ignored.
     */
    override fun onSelected(fragment: ScreenFragment, buttonId: Int) {
        if (fragment is BaseRideDetailsFragment && buttonId == 537) {
            pushPooling()
        }
    }

    /**
     * Acts only while no ride is stored or the driver has not arrived; otherwise nothing happens,
     * not even the progress indicator. The request waits AppConfig.cancelRequestDelay() on the
     * main thread, and its success reaches cancelJourneyListener.
     */
    private fun pushPooling() {
        val ride = rideStore
        if (ride == null || !ride.hasDriverArrived()) {
            activity?.showProgress()

            MainThreadHelper.postDelayed(AppConfig.cancelRequestDelay()) {

                // can be null
                val context = context
                // The context is read again inside the delayed block because it can be gone after
                // the wait; then no request is sent.
                if (context != null) {
                    CancelCurrentJourneyController(context, cancelJourneyListener).execute()
                }
            }
        }
    }

    /**
     * A car-arrived notification posts a Reset event when an estimate exists and the passenger is
     * not on board; this controller's own Reset handler then shows the ride details screen if it
     * is active.
     */
    private fun handleNotification(notification: SplytNotification?) {
        if (notification != null && notification.type == NotificationType.CAR_ARRIVED) {
            val journey = estimator

            if (journey != null && !journey.isOnBoard) {
                EventBus.getDefault().post(JourneyEvents.Reset())
            }
        }
    }

    private fun finishBooking() {
        val activity = activity

        activity?.startPoolingIfClassic()
    }

    /**
     * The new route is drawn before the old one is removed, so the map keeps a route between the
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
     * Center the map on the driver (and on the pickup location)
     */
    override fun centerOnDriver() {
        // Collects up to three points and zooms to fit them: user, driver and pickup. Missing
        // points are skipped. With no user location and no driver marker, but a stored driver
        // location and a pickup, two points are passed; with none, an empty list is passed.
        val journey = estimator

        // build positions that we try to fit
        val positions = ArrayList<LatLng>()
        // add current location
        val currentLocation = fragment.currentLocation
        if (currentLocation != null) {
            val currentLatLng = currentLocation.latLng
            if (currentLatLng != null) {
                positions.add(currentLatLng)
            }
        }

        // add current driver location or original one
        val driverMarker = driverMarker
        // The live marker's position wins; the stored driverLocation is used only when no driver
        // marker exists.
        if (driverMarker != null) {
            val driverLatLng = driverMarker.marker.position
            if (driverLatLng != null) {
                positions.add(driverLatLng)
            }
        } else {
            val driverWrap = driverLocation
            if (driverWrap != null) {
                positions.add(driverWrap.location)
            }
        }

        // add pickup location - if available
        if (journey != null) {
            val pickup = journey.pickup
            if (pickup != null) {
                val latLng = ViewUtils.toLatLng(pickup)!!
                positions.add(latLng)
            }
        }

        fragment.zoomToPoints(positions)
    }

    /**
     * Get result of the [NotificationController.NotificationEvent]
     *
     * @param event fired
     */
    fun onEvent(event: NotificationController.NotificationEvent) {

        // delegate notification - if possible
        val notification = event.notification
        // Restarts the booking activity in the driver-arrived state, but only while this
        // controller is active.
        if (isActive && notification.type == NotificationType.CAR_ARRIVED) {
            BookingActivity.startBookingWithRide(activity, RideState.DRIVER_HAS_ARRIVED)
        }
    }

    /**
     * Cancelled event.
     *
     * @param event fired from event bus
     */
    override fun onEvent(event: RideEvents.Cancelled) {
        startPolling()
    }

    /**
     * Searching event.
     *
     * @param event fired from event bus
     */
    fun onEvent(event: RideEvents.Searching) {
        finishBooking()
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

    /**
     * Ride finished event.
     *
     * @param event fired from event bus
     */
    fun onEvent(event: RideEvents.Finished) {

        // can be null
        val context = context
        if (context != null) {
            // Requests the cancel details; cancelDetailsListener then opens the notifier screen,
            // whose result comes back through handleActivityResult.
            GetCancelJourneyDetailsController(context, cancelDetailsListener).execute()
        }
    }

    companion object

}
