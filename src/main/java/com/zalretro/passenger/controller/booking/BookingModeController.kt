/*
 * Drives one mode of the booking screen on top of a BookingActivity and its main BookingFragment,
 * reading the map, pin, ride selection and journey request from that fragment. Lifecycle calls
 * come in through onBookingStarted, onBookingResumed, onPause and onStop, which set the active
 * flag, register with the EventBus, run queued tasks and sync the journey state, while subclasses
 * react through the open hooks. ErrorReceived events mark the pickup, the dropoff or the estimate
 * as bad. checkIfUserReady reads those marks before the flow continues, and it can wait for a
 * missing estimate that later resumes through onRetryRequired.
 */
package com.zalretro.passenger.controller.booking

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.zalretro.common.model.RideState as JourneyState
import com.zalretro.common.util.ContextCache
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.controller.trip.MapMarkers
import com.zalretro.passenger.controller.nearby.DriversAroundPoller
import com.zalretro.passenger.controller.network.SplytNetworkErrorDialogs
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.config.ApiError
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.model.RideEstimate
import com.zalretro.passenger.model.RideOptions
import com.zalretro.passenger.model.RideType
import com.zalretro.passenger.booking.estimate.Journey
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.booking.estimate.RideQuote
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.ride.model.RideSelection
import com.zalretro.passenger.ride.model.RideState
import com.zalretro.passenger.ride.model.StopType
import com.zalretro.passenger.ui.activity.ActivityStub
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.activity.booking.AddressSearchActivity
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.fragment.BookingFragment
import com.zalretro.passenger.ui.fragment.dialog.DialogFactory
import com.zalretro.passenger.ui.view.SplytCustomMapView
import com.zalretro.passenger.ui.view.booking.MapPinView
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.RideHelper
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

abstract class BookingModeController(val activity: BookingActivity?) {
    private var active = false
    /**
     * Set when checkIfUserReady is left waiting for a missing estimate; the next ErrorReceived
     * event clears it and calls onRetryRequired.
     */
    private var pendingBookingRetry = false
    private var bookingFragment: BookingFragment
    private var journeyState: JourneyState? = null
    private val scheduler: ScheduledExecutorService
    /**
     * Queued tasks run once, then are removed, the next time onBookingResumed runs.
     */
    private val pendingTasks: CopyOnWriteArrayList<Runnable?>

    init {
        // The constructor throws here, so after construction activity is never null and the
        // fragment, scheduler and task list are always set.
        if (activity == null) {
            throw RuntimeException("Null BookingActivity object")
        }
        bookingFragment = activity.getOrCreateMainFragment()
        scheduler = Executors.newScheduledThreadPool(1)
        pendingTasks = CopyOnWriteArrayList()
    }

    protected val fragment: BookingFragment
        get() = bookingFragment

    protected val isActive: Boolean
        get() = active

    protected open val titleResId: Int
        get() = R.string.anl_screen_booking_unknown

    open fun shouldShowMap(): Boolean {
        return true
    }

    protected open val isCountdownEnabled: Boolean
        get() = true

    open fun isPickupRequired(): Boolean = false

    open val defaultResult: Int
        get() = Activity.RESULT_OK

    open val isSearchable: Boolean get() = false

    open val isTrackingEnabled: Boolean get() = false

    open val isLocationRequired: Boolean get() = false

    protected val context: Context?
        get() = activity

    val mapView: SplytCustomMapView
        get() = fragment.mapView

    val pinView: MapPinView?
        get() = fragment.mapPin

    val journey: RideSelection?
        get() = fragment.rideSelection

    val mapController: MapMarkers?
        get() = fragment.mapMarkers

    open val isSearchEnabled: Boolean
        get() = false

    /**
     * @return [Journey]
     */
    val estimator: Journey?
        get() = RideHelper.getActiveJourneyPassengerGroup()

    /**
     * @return [Ride]
     */
    val rideStore: Ride?
        get() = JourneyCache.get()

    /**
     * @param rideOptions
     * @return [RideQuote]
     */
    fun buildJourneyRequest(rideOptions: RideOptions?): RideQuote? {
        // The type is written onto the fragment's own request object rather than a new one; null
        // options or a null rideType give CLASSIC.
        return fragment.getJourneyRequest2()?.apply {
            type = rideOptions?.rideType ?: RideType.CLASSIC
        }
    }

    /**
     * Handle the result from an Activity
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    open fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return false
    }

    open fun handleResult(activityResult: ActivityStub): Boolean {
        return false
    }

    open fun onIntent(intent: Intent?) {}

    fun openDropoffSearch() {
        context?.let { context ->
            val intent = AddressSearchActivity.createIntent(context, StopType.DROPOFF, journey?.getDropoff()?.getAddress())
            // 934: request code of the dropoff search
            startActivityForResult(intent, 934)
        }
    }

    open fun onMapLoaded() {}

    open fun onMapClicked() {}

    open fun onEvent(event: RideEvents.Cancelled) {}

    open fun onEvent(event: RideEvents.ErrorReceived) {
        val apiError = ApiError.from(event.errorCode)

        // Location errors set only their own flag and NO_ERROR clears both; any other code marks
        // the estimate as failed, and because null is passed there the request type is also set to
        // CLASSIC.
        when (apiError) {
            ApiError.INVALID_LOCATION_DROPOFF -> journey?.isDropoffInvalid = true

            ApiError.INVALID_LOCATION_PICKUP -> journey?.isPickupInvalid = true

            ApiError.NO_ERROR -> {
                journey?.isDropoffInvalid = false
                journey?.isPickupInvalid = false
            }

            // Any other or unknown error marks the estimate as failed
            else -> buildJourneyRequest(null)?.estimateReceiveError = true
        }

        // Only a booking attempt left waiting by checkIfUserReady is retried, and the progress
        // shown there is hidden first.
        if (pendingBookingRetry) {
            pendingBookingRetry = false
            activity?.hideProgress()
            onRetryRequired()
        }
    }

    /**
     * Called when an error arrives while a booking attempt is waiting for an estimate
     */
    protected open fun onRetryRequired() {
        // Consumers can override
    }

    open fun setMapPadding(googleMap: GoogleMap?) {
        // Padding for the map: left, top, right, bottom.
        val padding = ViewUtils.dpToPx(10)

        googleMap?.setPadding(0, padding, 0, padding)
    }

    protected fun addMapReadyCallback(onMapReadyCallback: OnMapReadyCallback) {
        fragment.mapView.getMapAsync(onMapReadyCallback)
    }

    protected fun startActivityForResult(intent: Intent, requestCode: Int) {
        activity?.startActivityForResult(intent, requestCode)
    }

    protected fun <T> createIntent(cls: Class<T>, extras: Any?): Intent? {
        return activity?.let { it.createIntent(it, cls, extras) }
    }

    protected fun updateDrivers(estimate: RideEstimate?) {
        // Update the pin countdown
        pinView?.apply {
            // True only for a non-null, non-empty driver list; a null list leaves the markers
            // unchanged, while an empty list is still passed to setItems.
            val hasDrivers = estimate?.drivers?.isNotEmpty() == true

            estimate?.drivers?.let { drivers -> mapController?.driverMarkers?.setItems(drivers) }

            showCountdown = hasDrivers && isCountdownEnabled

            if (hasDrivers) {
                // The non-null assertion holds because hasDrivers can only be true when estimate
                // is non-null.
                countdownValue = estimate!!.nearestDriverPickupEta
            }
        }
    }

    /**
     * Check if the booking controller is ready to proceed in the
     * next state of the booking flow. This includes things like
     * checking required data exists and that the address is good
     * on the journey
     *
     * @return true if the flow can continue
     */
    protected fun checkIfUserReady(alertUserOfErrors: Boolean): Boolean {
        // Passing the active ride options keeps the request's type in step with the current
        // selection.
        val journeyRequest = buildJourneyRequest(rideRequest)

        Logger.debug("checkIfUserReady() - JourneyRequest: [%s]", journeyRequest)

        var errorStringId = 0

        val requestHasRideType = ApplicationStateCache.get().hasRideOptions()
        val requestHasPickup = journeyRequest?.hasPickupLocation() ?: false
        val requestHasDropoff = journeyRequest?.hasDropoffLocation() ?: false

        // When alertUserOfErrors is false, no check runs and the method always returns true.
        if (alertUserOfErrors) {
            // Branches are tested in order and the first match wins: with no ride options and no
            // pickup, only generic_unknown is shown.
            when {
                // Check we have a RideOption selected
                !requestHasRideType ->

                    errorStringId = R.string.generic_unknown

                // Make sure we have a pickup
                !requestHasPickup ->
                    errorStringId = R.string.dialog_journey_splyt_no_pickup_message

                // Ensure we don't have a known invalid pickup location
                journey?.isPickupInvalid == true ->
                    errorStringId = R.string.dialog_invalid_pickup_address

                // Double-check we have a dropoff
                requestHasDropoff && journey?.isDropoffInvalid != true -> {

                    // Reached when a dropoff exists and is not flagged invalid; if an estimate is
                    // present, the method falls through and returns true.
                    val j = journeyRequest

                    // Make sure we have an estimate
                    if (j?.estimate == null) {
                        // No error yet means the estimate may still arrive, so the method waits
                        // for ErrorReceived; a null request or an earlier error shows a snackbar
                        // instead.
                        if (j?.estimateReceiveError == false) {
                            pendingBookingRetry = true
                            activity?.showProgress()
                        } else {
                            SplytNetworkErrorDialogs.showGenericSnackbar(activity, null)
                        }

                        activity?.let { ContextCache.unregisterContext(it) }

                        return false
                    }
                }

                else -> {
                    // We have a problem with the dropoff
                    journey?.isDropoffInvalid = false

                    // Reached when there is no dropoff or it is flagged invalid; the flag and the
                    // request's dropoff are both cleared before the search opens.
                    journeyRequest?.dropoff = null

                    // Let the user pick a new dropoff
                    openDropoffSearch()

                    activity?.let { ContextCache.unregisterContext(it) }

                    return false
                }
            }
        }

        // If there was an error, show it to the User
        if (errorStringId != 0) {
            // Only the first three branches set an error id, so only they show a dialog here.
            val dialog = DialogFactory.createDefaultDialog(context, errorStringId, null)
            dialog?.show()
            return false
        }

        return true
    }

    open fun onPause() {
        active = false
    }

    open fun onStop() {
        // Clears the active flag first, then leaves the EventBus, so no events reach a stopped
        // controller.
        onPause()

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    open fun onBookingStarted(rideState: RideState?, restored: Boolean) {
        // The check avoids registering twice when onBookingStarted repeats without an onStop in
        // between.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        fragment.clearRefreshFlag()

        onBookingResumed()

        // A restored booking keeps its current journeyState; a fresh one pulls the passenger's
        // state, and onJourneyStateChanged fires only if that state differs.
        if (!restored) {
            syncJourneyState()
        }
    }

    open fun onBookingResumed() {
        active = true

        // CopyOnWriteArrayList iterates over a snapshot, so removing each task inside the loop
        // doesn't disturb the iteration.
        for (task in pendingTasks) {
            task?.run()

            pendingTasks.remove(task)
        }

        AnalyticsTracker.trackScreen(titleResId)

        // Runs on every resume, even when the state has not changed.
        onJourneyStateChanged()
    }

    open fun onStart() {}

    open fun onVisibilityChanged(visible: Boolean) {}

    open fun onInit() {}

    open fun onPickupReset(reset: Boolean): Boolean {
        return false
    }

    open fun handleBackPress(fromActivity: Boolean): Boolean = false

    open fun handleUpPress(): Boolean = false

    open fun handleCancelPress(): Boolean = false

    protected open fun onJourneyStateChanged() {}

    fun setFragmentEnabled(isEnabled: Boolean) {
        fragment.setFuturePillVisible(isEnabled)
    }

    fun refreshFragment() {
        fragment.refreshScreen()
    }

    @Synchronized
    open fun syncJourneyState() {
        // Does nothing when there is no current passenger.
        currentJourney?.let {
            val state = it.journeyState
            // The states are compared by reference, so a different object always counts as a
            // change.
            if (this.journeyState !== state) {
                journeyState = state
                onJourneyStateChanged()
            }
        }
    }

    fun setJourneyState(state: JourneyState) {
        // onJourneyStateChanged is not called here; the next syncJourneyState compares against
        // this value.
        journeyState = state
    }

    companion object {
        // Driver poller shared by all booking modes
        private val appController = DriversAroundPoller(SplytApplication.instance)

        @JvmStatic protected val driversAroundPoller: DriversAroundPoller
            get() = appController

        val rideRequest: RideOptions?
            get() = RideHelper.getActiveRideOptions()

        val currentJourney: Passenger?
            get() = BaseActivity.currentPassenger
    }
}
