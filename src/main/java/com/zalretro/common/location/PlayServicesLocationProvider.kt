/*
 * Puts the Google Play Services fused location API behind the LocationProvider base class and
 * passes connection events and location fixes on to the callback delegate. startUpdates connects
 * the GoogleApiClient lazily. When the client is not connected, it sets resumeRequested, and
 * onConnected then starts the updates. stopUpdates removes the updates and disconnects, so the
 * next start has to reconnect. resolveSettings needs the client to be connected first, then checks
 * the location settings against the same cached request and lets LocationSettingsCallback prompt
 * the user.
 */
package com.zalretro.common.location

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.Location
import android.os.Bundle
import android.util.Log
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.zalretro.common.model.LocationPriority
import java.util.Date

class PlayServicesLocationProvider
/**
 * Instantiates a new PlayServicesLocationProvider associated with the given context.
 *
 * @param context A holding context for the provider.
 */
(context: Context, delegate: LocationCallback) : LocationProvider(delegate), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    // Built in init with this object as both connection callback and failure listener; it is
    // connected only by startUpdates or resolveSettings.
    private val apiClient: GoogleApiClient
    private var locationRequest: LocationRequest? = null
    // Set when startUpdates runs before the connection exists; onConnected uses it up, and
    // stopUpdates clears it so a pending connection will not start updates.
    private var resumeRequested: Boolean = false
    // Stops the listener being registered twice; only stopUpdates on a connected client resets it.
    private var updatesActive: Boolean = false

    private var connectionFailed: Boolean = false
    private var suspended: Boolean = false
    private var permissionDenied: Boolean = false
    private var securityError: Boolean = false
    private var lastLocationTime: Date? = null
    private var startTime: Date? = null
    private var stopTime: Date? = null

    // Returns null when the fused API has no known fix, or when the call throws SecurityException,
    // which also sets securityError.
    override val lastLocation: Location?
        get() {
            var lastLocation: Location? = null
            try {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.apiClient)
            } catch (ex: SecurityException) {
                securityError = true
            }

            return lastLocation
        }

    /**
     * Function to get current priority code for location services.
     *
     * @return An int code that represents location priority.
     */
    private val priorityCode: Int
        get() = toPriorityCode(callback.getPriority())

    /**
     * Function to get the location request priority code from a location priority.
     *
     * @param priority The location priority.
     *
     * @return An int code that represents the request priority.
     */
    private fun toPriorityCode(priority: LocationPriority): Int {
        // A priority not listed here falls back to high accuracy.
        when (priority) {
            LocationPriority.ACCURACY -> return LocationRequest.PRIORITY_HIGH_ACCURACY

            LocationPriority.BALANCED_POWER -> return LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY

            LocationPriority.LOW_POWER -> return LocationRequest.PRIORITY_LOW_POWER

            LocationPriority.NO_POWER -> return LocationRequest.PRIORITY_NO_POWER

            else -> return LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }

    // onLocationStarted is reported on every connection, even one made by resolveSettings with no
    // start pending.
    override fun onConnected(bundle: Bundle?) {
        if (resumeRequested) {
            resumeRequested = false
            startUpdates()
        }

        callback.onLocationStarted(this)
    }

    override fun onConnectionSuspended(cause: Int) {
        this.suspended = true
        callback.onLocationSuspended(this)
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        this.connectionFailed = true
        callback.onLocationFailed(this, connectionResult)
    }

    // Shares this object's lock with stopUpdates so the flag changes cannot interleave. For
    // example, a first call while disconnected calls connect and sets resumeRequested; onConnected
    // calls this again, and now the client is connected and inactive, so updates are requested.
    @Synchronized override fun startUpdates() {
        val api = apiClient
        if (api.isConnected()) {
            if (!updatesActive) {
                try {
                    val locationRequest = createLocationRequest()
                    LocationServices.FusedLocationApi.requestLocationUpdates(api,
                            locationRequest,
                            this
                    )
                    updatesActive = true
                    startTime = Date()
                } catch (ex: SecurityException) {
                    Log.e("SplytLocationManager", "Failed to start location updates", ex)
                    // updatesActive stays false, so a later call retries the request.
                    permissionDenied = true
                }

            }
        } else {
            // Connect first; updates start once the connection is established
            if (!api.isConnecting()) {
                api.connect()
            }
            // Set even when a connection is already in progress, so that connection still triggers
            // the start.
            resumeRequested = true
        }
    }

    @Synchronized override fun stopUpdates() {
        val api = apiClient
        resumeRequested = false
        // When not connected there is nothing to remove; only the pending resume is cancelled.
        if (api.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(api, this)
            api.disconnect()
            updatesActive = false
            stopTime = Date()
        }
    }

    override fun onLocationChanged(location: Location?) {
        lastLocationTime = Date()
        callback.onLocationUpdate(location)
    }

    /**
     * Builds the location request once and reuses it afterwards.
     */
    private fun createLocationRequest(): LocationRequest {
        // Priority and intervals are read from the callback only on the first build, so later
        // changes to them do not reach an existing request.
        var request = locationRequest
        if (request == null) {
            request = LocationRequest.create()
            request.setPriority(priorityCode)
            request.setInterval(callback.getUpdateInterval())
            request.setFastestInterval(callback.getFastestInterval())
            locationRequest = request
        }
        return request!!
    }

    // Returns true only when a settings check was sent. It returns false when Play Services is
    // unavailable or the client is still connecting, and also on the call that only starts the
    // connection, so the caller must call again once connected.
    override fun resolveSettings(promptIfUnresolvable: Boolean, activity: Activity): Boolean {
        if (checkPlayServices(activity)) {
            // Connect if the client is idle; once connected, check the location settings

            if (!apiClient.isConnected() && !apiClient.isConnecting()) {
                apiClient.connect()
            } else if (!apiClient.isConnecting()) {

                val locationRequest = createLocationRequest()

                val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
                builder.setAlwaysShow(true)

                val result = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build())

                result.setResultCallback(LocationSettingsCallback(activity))
                return true
            } else {
                return false
            }
        }
        return false
    }

    /**
     * Function checks if play service is installed or upgraded.
     *
     * @param activity The current activity context.
     *
     * @return A boolean indicating that play services is installed or upgraded.
     */
    private fun checkPlayServices(activity: Activity?): Boolean {
        // A null activity gives false. A user-resolvable error shows the Play Services dialog with
        // request code 0 and gives false.
        if (activity != null) {
            val gapi = GoogleApiAvailability.getInstance()
            val resultCode = gapi.isGooglePlayServicesAvailable(activity)
            if (resultCode != ConnectionResult.SUCCESS) {
                if (gapi.isUserResolvableError(resultCode)) {
                    gapi.getErrorDialog(activity, resultCode, 0).show()
                    return false
                }
            }
            return true
        }
        return false
    }

    init {
        apiClient = GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this as GoogleApiClient.ConnectionCallbacks)
                .addOnConnectionFailedListener(this as GoogleApiClient.OnConnectionFailedListener)
                .build()
    }

    /**
     * Callback from the settings-provider to report on whether the current location settings are sufficient to request
     * location.
     */
    private class LocationSettingsCallback(private val activity: Activity) : ResultCallback<LocationSettingsResult> {

        /**
         * Only RESOLUTION_REQUIRED leads to any action; success and every other status code are
         * ignored.
         */
        override fun onResult(result: LocationSettingsResult) {
            val status = result.getStatus()

            // The settings states are requested but not used
            result.getLocationSettingsStates()

            when (status.getStatusCode()) {
                // Let the user change the settings through the system dialog
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                    // Opens the system settings dialog; its outcome comes back to the activity's
                    // result handler under request code 1, and a failure to send the intent is
                    // ignored.
                    status.startResolutionForResult(activity, 1)
                } catch (ex: IntentSender.SendIntentException) {
                }
            }
        }
    }
}
