package com.zalretro.common.util

import android.content.Context
import android.location.Location
import com.zalretro.common.location.FrameworkLocationProvider
import com.zalretro.common.location.LocationCallback
import com.zalretro.common.location.LocationProvider
import com.zalretro.common.location.PlayServicesLocationProvider

object LocationHelper {

    fun createLocationClient(context: Context, delegate: LocationCallback): LocationProvider {
        if (hasPlayServices()) {
            return PlayServicesLocationProvider(context, delegate)
        } else {
            return FrameworkLocationProvider(context, delegate)
        }
    }

    fun hasPlayServices(): Boolean {
        var hasGPlayServices: Boolean
        try {
            // Play Services counts as present only if this class can be loaded. A missing class
            // selects the framework provider.
            Class.forName("com.google.android.gms.location.g")
            hasGPlayServices = true
        } catch (e: ClassNotFoundException) {
            hasGPlayServices = false
        }

        return hasGPlayServices
    }

    /**
     * timeBuffer is in milliseconds, the same unit as Location.time.
     */
    fun isBetterLocation(location: Location?, currentBestLocation: Location?, timeBuffer: Long): Boolean {
        // Any location is better than having none yet
        if (currentBestLocation == null) {
            // Checked before the null test on location, so a null location still wins when there
            // is no current best.
            return true
        }

        if (location == null) {
            return false
        }

        // Check whether the new location fix is newer or older
        val timeDelta = location.time - currentBestLocation.time
        val isSignificantlyNewer = timeDelta > timeBuffer
        val isSignificantlyOlder = timeDelta < -timeBuffer
        val isNewer = timeDelta > 0

        // If the new fix is newer by more than the buffer, use it
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return true
            // If it is older by more than the buffer, it must be worse
        } else if (isSignificantlyOlder) {
            return false
        }

        // Check whether the new location fix is more or less accurate
        val accuracyDelta = (location.accuracy - currentBestLocation.accuracy).toInt()
        val isLessAccurate = accuracyDelta > 0
        val isMoreAccurate = accuracyDelta < 0
        // A fix more than 200 m less accurate is only taken when it is newer and not less
        // accurate, which it can't be.
        val isSignificantlyLessAccurate = accuracyDelta > 200

        // Check if the old and new location are from the same provider
        val isFromSameProvider = providersEqual(location.provider, currentBestLocation.provider)

        //Sometimes we get better results from the next provider
        //so if we have better accuracy we take this location independently from the provider
        if (isMoreAccurate) {
            return true
        } else if (isNewer && !isLessAccurate) {
            return true
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true
        }
        return false
    }

    /** Checks whether two providers are the same  */
    fun providersEqual(provider1: String?, provider2: String?): Boolean {
        if (provider1 == null) {
            // Two null providers count as equal.
            return provider2 == null
        }
        return provider1 == provider2
    }

}
