package com.zalretro.common.location

import android.location.Location
import com.google.android.gms.common.ConnectionResult
import com.zalretro.common.model.LocationPriority

/**
 * Observer of a LocationProvider; override the open getters to tune requests. The framework
 * provider reads the fastest interval and minimum distance, the Play Services provider the
 * priority and both intervals.
 */
abstract class LocationCallback {

    /**
     * Specifies the request priority for the observed provider.
     *
     * @return A `LocationPriority` value.
     */
    open fun getPriority(): LocationPriority {
        return LocationDefaults.priority
    }

    /**
     * Specifies the desired interval for updates from the observed provider.
     *
     * @return The update request interval in milliseconds. Default value is 30000 ms.
     */
    open fun getUpdateInterval(): Long {
        return 30000
    }

    /**
     * Specifies the desired fastest interval for updates from the observed provider.
     *
     * @return The fastest update request interval in milliseconds. Default value is
     * 15000 ms.
     */
    open fun getFastestInterval(): Long {
        // Also used as the framework provider's minimum time between updates.
        return 15000
    }

    /**
     * Specifies the minimum distance between location updates, in meters.
     *
     * @return The minimum distance between location updates in metres. The default value is
     * 10 metres.
     */
    open fun getMinDistance(): Long {
        // Read only by the framework provider.
        return 10
    }

    /**
     * Called by a LocationProvider when it encounters an error.
     *
     * @param provider The provider issuing the event.
     * @param errorCode An optional provider-specific Error code.
     */
    abstract fun onLocationFailed(provider: LocationProvider, errorCode: ConnectionResult?)

    /**
     * Called by a LocationProvider when it is ready to begin providing location updates.
     *
     * @param provider The provider issuing the event.
     */
    abstract fun onLocationStarted(provider: LocationProvider)

    /**
     * Called by a LocationProvider when it encounters an interruption in service.
     *
     * @param provider The provider issuing the event.
     */
    abstract fun onLocationSuspended(provider: LocationProvider)

    /**
     * Called by LocationProvider when a new location is available.
     *
     */
    abstract fun onLocationUpdate(location: Location?)

}
