/*
 * Base for booking modes that follow an assigned driver on the map. When a subclass enables
 * routes, resuming attaches a path listener and starts a repeating task that fetches journey
 * progress; each successful result, if the controller is still active, becomes the latest progress
 * and the driver marker is updated from it. Pausing or stopping cancels the task, and stopping
 * also detaches the path listener and clears the markers. A driver-route flag, reset on every
 * start, decides whether route changes recenter the map on the driver and is what handleBackPress
 * returns.
 */
package com.zalretro.passenger.controller.booking

import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.marker.MarkerManager
import com.zalretro.common.marker.PathListener
import com.zalretro.common.util.DelayedTaskRunner
import com.zalretro.network.ErrorExtractor
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.callback.BackPressHandler
import com.zalretro.passenger.controller.journey.JourneyProgressController
import com.zalretro.passenger.controller.network.booking.GetJourneyProgressRequest
import com.zalretro.passenger.model.JourneyProgress
import com.zalretro.passenger.model2.Driver
import com.zalretro.passenger.model2.DriverPosition
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.util.JourneyUtils

abstract class JourneyTrackingController(activity: BookingActivity?) :
    BookingModeController(activity),
    BackPressHandler {

    /**
     * Zero means no repeating task is scheduled; startPolling and stopPolling rely on this.
     */
    private var pollTaskId: Int = 0
    private var latestProgress: JourneyProgress? = null
    private var driverRouteEnabled: Boolean = false

    private val progressListener: GetJourneyProgressRequest.Listener =
        object : GetJourneyProgressRequest.Listener() {
            override fun onSuccess(progress: JourneyProgress) {
                // Results that arrive after the controller became inactive are dropped.
                if (this@JourneyTrackingController.isActive) {
                    this@JourneyTrackingController.onProgressUpdated(progress)
                }
            }

            override fun onFailure(exception: NetworkException?): Boolean {
                // Only failures that map to a response error disable the fragment; the listener
                // returns true for every failure.
                if (ErrorExtractor.toResponseError(exception) != null) {
                    this@JourneyTrackingController.setFragmentEnabled(false)
                }
                return true
            }
        }

    private val driver: Driver?
        get() {
            val rs = this.rideStore
            return rs?.getDriver()
        }

    /**
     * Never null: the first read, or a read after onProgressUpdated stored null, caches a new
     * empty JourneyProgress.
     */
    protected val progress: JourneyProgress
        get() {
            val current = this.latestProgress
            if (current != null) {
                return current
            }
            val created = JourneyProgress()
            this.latestProgress = created
            return created
        }

    protected val driverLocation: DriverPosition?
        get() {
            // The location from live progress is preferred, with the ride store driver's location
            // as fallback; the result is null when neither exists.
            val currentLocation = this.latestProgress?.driverLocation
            if (currentLocation != null) {
                return currentLocation
            }

            val rideDriver = this.rideStore?.getDriver()
            if (rideDriver != null) {
                return rideDriver.getLocation()
            }
            return null
        }

    val driverMarker: MarkerManager.MarkerEntry?
        get() {
            val current = this.driver ?: return null
            return mapController?.driverMarkers?.getAnimator(current)
        }

    override fun onBookingResumed() {
        super.onBookingResumed()
        // Path updates and polling are wired only when a subclass enables routes, since the
        // default is false.
        if (this.isRouteEnabled) {
            val mapController = this.mapController
            mapController?.driverMarkers?.pathListener = (object : PathListener {
                override fun onPathChanged(points: List<LatLng>) {
                    this@JourneyTrackingController.onRouteUpdated(points)
                }
            })
            this.startPolling()
        }
    }

    override fun onPause() {
        super.onPause()
        this.stopPolling()
    }

    override fun onStop() {
        super.onStop()
        this.stopPolling()
        val mm = this.mapController?.driverMarkers
        if (mm != null) {
            mm.pathListener = null
            mm.clear()
        }
    }

    override fun onStart() {
        // Follow-driver mode is switched off before the base start runs, so each start begins
        // without recentering on route changes.
        this.setDriverRouteEnabled(false)
        super.onStart()
    }

    protected fun pushDriverToMap() {
        val rs = this.rideStore
        // Reading progress here can create the empty default even when the method then returns
        // early.
        val p = this.progress
        if (rs == null || !this.isActive) return
        val driver = rs.getDriver()
        // Progress state is applied before the null check on the driver; a null driver or missing
        // marker set then ends the update.
        JourneyUtils.applyJourneyState(driver, p)
        if (driver == null) return
        val mm = this.mapController?.driverMarkers ?: return
        mm.addOrUpdate(driver)
    }

    fun setDriverRouteEnabled(enabled: Boolean) {
        this.driverRouteEnabled = enabled
    }

    // Prefers the animated marker position over the last reported driver location
    open fun centerOnDriver() {
        // Nothing happens when the latest progress has no driver location, even if a marker
        // exists.
        val loc = this.progress.driverLocation ?: return
        val anim = this.driverMarker
        val target = anim?.marker?.position ?: loc.location
        this.fragment.onLatLngChanged(target, false)
    }

    protected open val isRouteEnabled: Boolean get() {
        return false
    }

    protected open val isPollingEnabled: Boolean get() {
        return false
    }

    protected open fun onProgressUpdated(progress: JourneyProgress?) {
        this.latestProgress = progress
        this.pushDriverToMap()
    }

    protected open fun onRouteUpdated(polyline: List<LatLng>) {
        // Route changes recenter the map only while the driver-route flag is set.
        if (this.driverRouteEnabled) {
            this.centerOnDriver()
        }
    }

    override fun handleBackPress(): Boolean {
        // The result mirrors the flag set through setDriverRouteEnabled and cleared in onStart.
        return this.driverRouteEnabled
    }

    override fun handleUpPress(): Boolean {
        // The qualified super selects BookingModeController's implementation over that of the
        // other supertype.
        return super<BookingModeController>.handleUpPress()
    }

    override fun handleCancelPress(): Boolean {
        return super<BookingModeController>.handleCancelPress()
    }

    private fun startPolling() {
        // A task that is already scheduled is kept, so a repeated start does not stack a second
        // poller.
        if (this.pollTaskId != 0) return
        this.pollTaskId = DelayedTaskRunner.postRepeatingAction(8000L, 50L) {
            // Each tick builds a new JourneyProgressController with the shared listener and skips
            // the fetch when the context is gone.
            val ctx = this@JourneyTrackingController.context ?: return@postRepeatingAction
            JourneyProgressController(ctx, progressListener).fetch(true)
        }
    }

    private fun stopPolling() {
        // Resetting to zero lets a later resume schedule polling again.
        DelayedTaskRunner.cancelTask(this.pollTaskId)
        this.pollTaskId = 0
    }
}
