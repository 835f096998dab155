/*
 * Runs the booking screen's map and panels, and opens the matching screen once a driver search is
 * running or a retry passes its checks. Resuming starts the shared drivers-around poller, whose
 * refresh callback re-fetches drivers near the pickup or map centre on the main thread. Pausing
 * stops the poller, and stopping clears the driver markers. A result for request code 934 goes to
 * both the top and bottom panels. If the top panel accepts it, fPending and a progress indicator
 * stay up until the next ErrorReceived event decides between opening matching and reopening the
 * dropoff search.
 */
package com.zalretro.passenger.controller.booking

import android.content.Intent
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.model.RideState
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.booking.Trip
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.config.ApiError
import com.zalretro.passenger.controller.nearby.DriversAroundPoller
import com.zalretro.passenger.controller.nearby.LastValueByMode
import com.zalretro.passenger.booking.estimate.RideQuote as JourneyRequest
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.ride.events.HistoryEvents
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.ride.model.RideSelection
import com.zalretro.passenger.ride.model.StopType
import com.zalretro.passenger.session.UserSession
import com.zalretro.passenger.ui.activity.ActivityStub
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.activity.matching.MatchingActivity
import com.zalretro.passenger.ui.activity.zero.ScreenType
import com.zalretro.passenger.ui.activity.zero.ZeroScreenActivity
import com.zalretro.passenger.ui.fragment.booking.panel.BookingBookBottomFragment
import com.zalretro.passenger.ui.fragment.booking.panel.BookingTopFragment
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

open class BookingController(
    bookingActivity: BookingActivity,
    initialLocation: LatLng?,
    useCurrentLocation: Boolean
) : BookingModeController(bookingActivity) {

    /**
     * Optional point the map moves to on init. When it is null and the journey has no pickup, the
     * map centres on the current location instead.
     */
    private val initialLocation: LatLng? = initialLocation
    private val useCurrentLocation: Boolean = useCurrentLocation
    /**
     * Set only when the top panel accepts a 934 result. While it is true, progress is showing, and
     * the next ErrorReceived event consumes the flag.
     */
    private var fPending: Boolean = false

    /**
     * Resets the ride state to IDLE and returns false, so this result is left unhandled here.
     */
    override fun handleResult(activityResult: ActivityStub): Boolean {
        setJourneyState(RideState.IDLE)
        return false
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // The state is reset to IDLE for every result, before the request code is checked.
        setJourneyState(RideState.IDLE)

        if (requestCode == 934) {
            val topFragment = this.findTopFragment()
            // A non-null return from the top panel is what sets fPending. A null return shows no
            // progress.
            if (topFragment != null && topFragment.handleAddressResult(resultCode, data) != null) {
                this.fPending = true
                this.activity?.showProgress()
            }

            // The bottom panel gets the same result whatever the top panel returned, but only when
            // the bottom container holds a BookingBookBottomFragment.
            val bottomFragment = this.fragment.hostActivity?.fragmentManager?.findFragmentById(R.id.fragment_container_bottom)
            if (bottomFragment is BookingBookBottomFragment) {
                bottomFragment.handleAddressResult(resultCode, data)
            }
        }

        // The parent still sees every result, including 934 results already passed to the panels.
        return super.handleActivityResult(requestCode, resultCode, data)
    }

    override val defaultResult: Int get() {
        return R.menu.menu_booking
    }

    /**
     * The countdown is shown when there is no top panel or the top panel is on the pickup. Any
     * other stop type turns it off.
     */
    override val isCountdownEnabled: Boolean get() {
        val topFragment = this.findTopFragment()
        return topFragment == null || topFragment.addressType == StopType.PICKUP
    }

    override val titleResId: Int get() {
        return R.string.anl_screen_booking
    }

    override fun onBookingStarted(state: com.zalretro.passenger.ride.model.RideState?, showBottom: Boolean) {
        super.onBookingStarted(state, showBottom)
        // The cached journey state is cleared only after the parent has started the booking.
        JourneyCache.clearCurrentJourneyState()
    }

    override fun onBookingResumed() {
        super.onBookingResumed()

        val driversAroundPoller = BookingModeController.driversAroundPoller
        // The re-fetch is posted to the main thread rather than run inside the poller's callback.
        driversAroundPoller.listener = (object : DriversAroundPoller.DriversAroundListener {
            override fun onRefresh() {
                MainThreadHelper.postToMainThread {
                    this@BookingController.centerOnPickup()
                }
            }
        })
        driversAroundPoller.start()

        // Shows the drivers the poller already holds for this screen's search mode, passing null
        // as the new list, without waiting for a refresh.
        val drivers = driversAroundPoller.resolveWithMode(null, this.getSearchType())
        this.updateDrivers(drivers)
    }

    private fun updateMapLocation() {
        this.fragment.moveTo(this.initialLocation, this.useCurrentLocation)
    }

    override fun onInit() {
        // A missing journey request is treated as an empty one, which has no pickup.
        val journey = this.fragment.getJourneyRequest2() ?: JourneyRequest()
        // Without a pickup, the map goes to initialLocation if it is set, otherwise to the current
        // location. With a pickup, the map moves only when initialLocation is set.
        if (!journey.hasPickupLocation()) {
            if (this.initialLocation != null) {
                this.updateMapLocation()
            } else {
                this.fragment.centerOnCurrentLocation(null)
            }
        } else if (this.initialLocation != null) {
            this.updateMapLocation()
        }
    }

    override fun onPause() {
        super.onPause()
        driversAroundPoller.stop()
    }

    override fun onStop() {
        super.onStop()
        // Markers are cleared here, while the poller itself is stopped in onPause.
        val drivers = this.mapController?.driverMarkers
        if (drivers != null) {
            drivers.clear()
        }
    }

    // A search that is already running is resumed in the matching screen
    @Synchronized
    override fun onJourneyStateChanged() {
        // A null current journey ends the check with nothing published or opened.
        val passenger = currentJourney ?: return
        when (passenger.journeyState) {
            RideState.SEARCHING_FOR_DRIVER, RideState.SEARCHING_FOR_POOL, RideState.WAITING_FOR_POOL_ANSWER, RideState.CONSIDERING_POOL_OFFER -> {
                val poolLookup = UserSession.poolLookup
                // A pool lookup takes precedence over the driver lookup as the source of the
                // pickup and dropoff.
                if (poolLookup != null) {
                    this.publishPickupDropoff(poolLookup, passenger)
                } else {
                    this.publishPickupDropoff(UserSession.driverLookup, passenger)
                }
                this.openMatching(null)
            }
            else -> {}
        }
    }

    private fun publishPickupDropoff(trip: Trip?, passenger: Passenger) {
        // A null trip publishes nothing, but the caller still opens matching.
        if (trip != null) {
            val pickup = trip.getPickup(passenger)
            val dropoff = trip.getDropoff(passenger)
            // The event is posted sticky, so subscribers that register after the post still
            // receive these addresses.
            de.greenrobot.event.EventBus.getDefault().postSticky(RideEvents.AddressesChanged(null, pickup, dropoff))
        }
    }

    private fun openMatching(journeyRequest: JourneyRequest?) {
        // Without a context, the matching screen is not started.
        val ctx = this.context ?: return
        MatchingActivity.start(ctx, this.journey, journeyRequest)
    }

    private fun findTopFragment(): BookingTopFragment? {
        val transaction = this.fragment.hostActivity ?: return null
        val topFragment = transaction.fragmentManager.findFragmentById(R.id.fragment_container_top)
        if (topFragment is BookingTopFragment) {
            return topFragment
        }
        return null
    }

    /**
     * Uses the request's pickup when there is one. Otherwise it uses the map centre, but only
     * while a map view exists. If neither gives a point, nothing is fetched.
     */
    protected open fun centerOnPickup() {
        var point: LatLng? = null
        val journey = this.fragment.getJourneyRequest2() ?: JourneyRequest()
        if (journey.hasPickupLocation()) {
            val pickup = journey.pickup
            if (pickup != null) {
                point = ViewUtils.toLatLng(pickup)
            }
        } else {
            val mapView = this.mapView
            if (mapView != null) {
                point = this.fragment.centerLatLng
            }
        }
        if (point != null) {
            driversAroundPoller.controller.fetchDriversNear(point)
        }
    }

    override fun onRetryRequired() {
        // Outside the operating area, the out-of-service screen opens with the journey's pickup.
        // Inside it, matching opens only if checkIfUserReady(true) returns true, using the top
        // panel's journey, or null when there is no top panel.
        if (!RideSelection.isInOperatingArea()) {
            ZeroScreenActivity.start(
                this.activity,
                ScreenType.OUT_OF_SERVICE,
                this.journey?.getPickup()
            )
        } else if (this.checkIfUserReady(true)) {
            this.openMatching(this.findTopFragment()?.journey)
        }
    }

    fun onEvent(event: RideEvents.Timeout) {
        // A timeout clears everything but the pickup from both the journey and the built request,
        // and drops the future ride time.
        this.journey?.clearExceptPickup()
        this.journey?.futureRideTime = null
        this.buildJourneyRequest(null)?.clearExceptPickup()
    }

    fun onEvent(event: HistoryEvents.Reset) {
        this.checkIfUserReady(false)
    }

    fun onEvent(event: RideEvents.Started) {
        this.onRetryRequired()
        AnalyticsTracker.trackEvent(R.string.anl_event_book_confirm)
    }

    fun onEvent(event: RideEvents.Dismissed) {
        this.centerOnPickup()
    }

    fun onEvent(event: RideEvents.Reset) {
        val pinView = this.pinView
        if (pinView != null) {
            pinView.showCountdown = this.isCountdownEnabled
        }
    }

    open fun onEvent(event: RideEvents.DriversLoaded) {
        // Updates the poller's value for this search mode before drawing the event's drivers.
        driversAroundPoller.resolveWithMode(event.drivers, this.getSearchType())
        this.updateDrivers(event.drivers)
    }

    override fun onEvent(event: RideEvents.ErrorReceived) {
        super.onEvent(event)
        // Only a pending 934 result reacts here. Otherwise only the parent's handling runs.
        if (this.fPending) {
            this.fPending = false
            this.activity?.hideProgress()
            // NO_ERROR counts as success and takes the same retry path as a started ride. Any
            // other code resets the dropoff-invalid flag and reopens the dropoff search.
            if (event.errorCode == ApiError.NO_ERROR.code) {
                this.onRetryRequired()
            } else {
                this.journey?.isDropoffInvalid = false
                this.openDropoffSearch()
            }
        }
    }

    /**
     * Search mode passed to the poller when resolving drivers. Subclasses may override it.
     */
    open fun getSearchType(): LastValueByMode.SearchMode {
        return LastValueByMode.SearchMode.ADDRESS
    }
}
