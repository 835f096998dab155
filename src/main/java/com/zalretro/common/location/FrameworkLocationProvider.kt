/*
 * Supplies location fixes from the platform LocationManager's GPS and network providers to a
 * LocationCallback. startUpdates registers this object as the listener on each enabled provider,
 * using the callback's fastest interval and minimum distance. onLocationChanged keeps and forwards
 * only fixes that LocationHelper accepts against the last kept fix, and stopUpdates unregisters. A
 * SecurityException in start or stop is caught and ignored.
 */
package com.zalretro.common.location

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import com.zalretro.common.util.LocationHelper
import com.zalretro.common.util.MainThreadHelper

class FrameworkLocationProvider(context: Context, delegate: LocationCallback) : LocationProvider(delegate), LocationListener {

    private val manager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var updatesActive: Boolean = false
    override var lastLocation: Location? = null
        private set

    private val isGpsEnabled: Boolean
        get() = manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)

    @Synchronized override fun stopUpdates() {
        try {
            manager.removeUpdates(this)
            updatesActive = false
        } catch (ex: SecurityException) {   }

    }

    override fun onLocationChanged(location: Location?) {
        // The new fix, the kept fix and 120000 (120 * 1000) are passed to the helper; lastLocation
        // changes only when it returns true, so the callback sees only accepted fixes.
        if (LocationHelper.isBetterLocation(
                location,
                lastLocation,
                120 * 1000L
        )) {
            lastLocation = location
            callback.onLocationUpdate(location)
        }
    }

    override fun onProviderEnabled(provider: String?) {}

    override fun onProviderDisabled(provider: String?) {}

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    @Synchronized override fun startUpdates() {
        try {
            val minTimeMs = callback.getFastestInterval()
            val minDistanceM = callback.getMinDistance()

            // Request updates from each enabled provider
            val providers = arrayOf(android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER)
            for (enabled in providers) {
                if (manager.isProviderEnabled(enabled)) {
                    // The callback gives the minimum distance as a Long, but the platform call
                    // takes a Float; for example, the default 10 becomes 10.0f.
                    manager.requestLocationUpdates(enabled, minTimeMs, minDistanceM.toFloat(), this)
                }
            }

            // onLocationStarted is posted to the main thread only on the first successful start;
            // later calls re-register providers without notifying again. If a SecurityException is
            // thrown first, updatesActive stays false.
            if (!updatesActive) {
                MainThreadHelper.postToMainThread { callback.onLocationStarted(this@FrameworkLocationProvider) }
            }
            updatesActive = true

        } catch (ex: SecurityException) {
        }

    }

    override fun resolveSettings(promptIfUnresolvable: Boolean, activity: Activity): Boolean {

        // With GPS off, this only shows a notice dialog and changes no settings.
        if (!isGpsEnabled) {

            val dialog = AlertDialog.Builder(activity)
                    .setTitle("DEV MODE")
                    .setMessage("Please enable location services.")
                    .setPositiveButton("OK", null)
                    .create()
            dialog.show()
        }
        // Always returns false, so callers never treat a settings query as started.
        return false
    }

}
