package com.zalretro.passenger.util.shared.location

import android.app.Activity
import android.content.Context
import android.location.Location
import com.google.android.gms.common.ConnectionResult
import com.zalretro.common.location.LocationCallback
import com.zalretro.common.location.LocationProvider as CommonLocationProvider
import com.zalretro.common.model.LocationPriority
import com.zalretro.common.util.LocationHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.config.LocationConfig
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.MapUtils
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Encapsulates the finding of an 'optimal'
 * location which uses the following in order:
 *
 * 1. Last updated location (the current location, gathered from the location manager)
 * 2. Cached location (the last location set through [setLocation])
 */
class LocationProvider(context: Context) {

	interface LocationListener2 {////todo better name
		fun onLocationChanged(location: CachedLocation)
		fun setResultCallback(locationProvider: LocationProvider)
	}

	companion object {
		/**
		 * Single shared instance, built on the application context, so it can outlive any
		 * Activity.
		 */
		@JvmField val instance = LocationProvider(SplytApplication.instance)

		/**
		 * Copy-on-write so that listeners may add or remove themselves inside a callback while
		 * setLocation or onLocationStarted is iterating.
		 */
		private val listeners = CopyOnWriteArrayList<LocationListener2>()
	}

	private lateinit var locationManager: CommonLocationProvider

	private var cachedLocation: CachedLocation? = null

	private var lastSettingsCheck = 0L

	init {
		val callback = object : LocationCallback() {

			@Override
			override fun onLocationUpdate(location: Location?) {
				setLocation(location, false)
			}

			@Override
			override fun onLocationStarted(manager: CommonLocationProvider) {
				// Fallback order is the manager's last fix, then the persisted location, then the
				// default; the last two are marked cached so that any fresh fix replaces them.
				var isCached = false
				var location = locationManager.lastLocation

				if (location == null) {
					isCached = true
					location = ApplicationStateCache.lastLocation?.location
					if(location == null) {
						location = getDefaultLocation()
					}
				}

				setLocation(location, isCached)

				// Notify listeners of the connection
				for (listener in listeners) {
					listener.setResultCallback(this@LocationProvider)
				}
			}

			@Override
			override fun onLocationFailed(manager: CommonLocationProvider, result: ConnectionResult?) {
				Logger.instance.logError("Failed to start location services", null)
			}

			@Override
			override fun onLocationSuspended(manager: CommonLocationProvider) {
				Logger.instance.log(false, "Location services paused.", null)
			}

			@Override
			override fun getPriority(): LocationPriority {
				return LocationConfig.ACCURACY
			}

			@Override
			override fun getUpdateInterval(): Long {
				// Updates are requested every 5000 ms but accepted as often as every 16 ms.
				return 5000L
			}

			@Override
			override fun getFastestInterval(): Long {
				return 16L
			}
		}

		locationManager = LocationHelper.createLocationClient(context, callback)
	}

	/**
	 * Registers [listener] to receive callbacks when
	 * [setLocation] is called
	 *
	 * @param listener The listener to add
	 */
	fun addListener(listener: LocationListener2) {
		listeners.add(listener)

		// Called on every add, even when updates are already running.
		locationManager.startUpdates()
	}

	fun removeListener(listener: LocationListener2) {
		listeners.remove(listener)

		// Updates stop only when the last listener leaves.
		if(listeners.isEmpty()) {
			locationManager.stopUpdates()
		}
	}

	fun getCachedLocation(): CachedLocation? {
		return cachedLocation
	}

	/**
	 * Gets the last updated location from
	 * the location manager
	 *
	 * @return The last updated location wrapped in a [CachedLocation], or null if there is none
	 */
	fun getCurrentLocation(): CachedLocation? {
		val location = locationManager.lastLocation

		return if (location != null) {
			CachedLocation(location, false)
		} else {
			null
		}
	}

	/**
	 * Gets the best available location, in the following order:
	 * 1. The current location from the location manager
	 * 2. Cached location
	 *
	 * @return The location
	 */
	fun getBestLocation(): CachedLocation? {
		return getCurrentLocation() ?:
		    getCachedLocation()
	}

	/**
	 * Returns the cached location or null
	 *
	 * @return a Location object
	 */
	fun getLocation(): Location? {
		return cachedLocation?.location
	}

	/**
	 * Sets my current location & notifies
	 * any listeners that a change has happened
	 *
	 * @param location The location to set
	 * @param isCached If the location was not freshly obtained
	 */
	@Synchronized private fun setLocation(location: Location?, isCached: Boolean) {
		// Synchronized so that concurrent updates cannot interleave the compare-and-replace of
		// cachedLocation.
		val currentLocation = this.cachedLocation

		// A null fix is ignored, and cachedLocation is never reset to null here.
		if (location != null && isBetterThan(location, currentLocation)) {
			val newLocation = CachedLocation(location, isCached)

			this.cachedLocation = newLocation

			for (listener in listeners) {
				listener.onLocationChanged(newLocation)
			}

			// Persisted after the listeners are notified so that a later start can use it as the
			// cached fallback.
			ApplicationStateCache.setLastLocation(newLocation)
		}
	}

	@Synchronized fun checkSettings(force: Boolean, activity: Activity) {
		// Only check every so often (30 seconds)
		val canCheck = System.currentTimeMillis() - lastSettingsCheck > 2*5000 * 3
		Logger.d("Checking location settings... min time -> (%b) force -> (%b)", canCheck, force)

		if (force || canCheck) {
			val didPrompt = locationManager.resolveSettings(force, activity)

			// The timestamp moves only when a prompt was shown, so a check that showed nothing
			// does not delay the next one.
			if(didPrompt) {
				lastSettingsCheck = System.currentTimeMillis()
			}
		}
	}

	private fun isBetterThan(location: Location, currentLocation: CachedLocation?): Boolean {
		return (currentLocation == null) ||
				(currentLocation.isCached) ||
				LocationHelper.isBetterLocation(location, currentLocation.location, 2*60*1000)
	}

	/**
	 * Gets the default location from [MapUtils]
	 *
	 * @return The default location
	 */
	private fun getDefaultLocation(): Location? {
		return MapUtils.getDefaultLocation()
	}
}
