package com.zalretro.common.location

import android.app.Activity
import android.location.Location

/**
 * Each provider reports to exactly one callback, fixed at construction, which receives start,
 * suspend, failure and update events and supplies the request settings.
 */
abstract class LocationProvider
/**
 * Instantiate a new `LocationProvider`.
 *
 * @param callback An observer of location update events.
 */
(
        /**
         * Provides a reference to the specific `LocationCallback` class that will be
         * notified regarding location information from this provider.
         *
         * @return The observing class.
         */
        val callback: LocationCallback) {

    /**
     * Gets the most recently known location, if available.
     *
     * @return A `Location`, or the special value `null`.
     */
    abstract val lastLocation: Location?

    /**
     * Initiates location updates in the provider.
     */
    abstract fun startUpdates()

    /**
     * Halts location update events from this `LocationProvider`.
     */
    abstract fun stopUpdates()

    /**
     * Causes the underlying location provider to verify or resolve whatever settings
     * or constraints are required for that provider.
     *
     * @param promptIfUnresolvable Whether a prompt is wanted if the issue cannot be resolved.
     * @param activity The calling activity that requested the resolution.
     * @return `True` if the settings query has been successfully
     * initiated.  `False` if the query cannot be initiated.
     */
    abstract fun resolveSettings(promptIfUnresolvable: Boolean, activity: Activity): Boolean
}
