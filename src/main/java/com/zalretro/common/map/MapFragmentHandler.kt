package com.zalretro.common.map

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.zalretro.common.view.fragment.NoOpFragmentCallbacks

/**
 * Base class for creating a handler of behaviors with a map fragment.
 */
open class MapFragmentHandler( private val mapHost: MapHost) : NoOpFragmentCallbacks() {

    /**
     * Not stored here; reads and writes go through the host.
     */
    var mapView: MapView
        get() = mapHost.mapView
        set(mapView) {
            mapHost.setMapView(mapView)
        }

    /**
     * Initializes the MapView with the desired context and mapReadyCallback.
     */
    private fun initMapView(instanceState: Bundle?) {
        val context = mapHost.getContext2()
        if (context != null) {
            // Initialization is skipped when the host has no context.
            MapsInitializer.initialize(context)
        }

        val mapView = this.mapView

        // Strip the saved view state before handing the bundle to the MapView
        var workingBundle: Bundle? = null
        if (instanceState != null) {
            // Copied so the fragment's own saved state still keeps the view-state entry.
            workingBundle = Bundle(instanceState)
            workingBundle.remove(viewStateKey)
        }
        try {
            mapView.onCreate(workingBundle)
        }
        catch (ex: Exception) {
            // Failures are only logged; getMapAsync still runs on the view.
            val message = String.format("Exception during mapview onCreate - [%s]", ex)
            Log.i("MapFragmentHandler", message)
        }

        mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                initMap(map)
            }
        })
        // Written back to the host after the ready callback is registered.
        this.mapView = mapView
    }

    /**
     * The host receives the map only after these controls and the tilt and rotate gestures are
     * off.
     */
    fun initMap(map: GoogleMap) {
        // Turn these UI settings off before handing the map to the host
        val mapSettings = map.getUiSettings()
        mapSettings.setZoomControlsEnabled(false)
        mapSettings.setCompassEnabled(false)
        mapSettings.setMapToolbarEnabled(false)
        mapSettings.setMyLocationButtonEnabled(false)
        mapSettings.setTiltGesturesEnabled(false)
        mapSettings.setRotateGesturesEnabled(false)

        mapHost.setMap(map)
    }

    /**
     * Gets a value indicating whether the map has fully initialized and is ready to
     * be manipulated.
     *
     * @return `True` if the map is ready, `false` otherwise.
     */
    fun isMapReady(): Boolean {
        return mapHost.isMapReady()
    }

    /**
     * Requests the map and updates its "my location" indicator once it is available.
     */
    fun loadMapAsync() {
        this.mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                updateMyLocation(map)
            }
        })
    }

    /**
     * Shows or hides the map's "my location" indicator depending on whether the map is ready.
     */
    fun updateMyLocation(map: GoogleMap) {
        try {
            // The indicator follows the host's readiness; a SecurityException when location
            // permission is missing leaves it unchanged.
            map.setMyLocationEnabled(isMapReady())
        }
        catch (ex: SecurityException) {
        }

    }

    override fun onViewCreatedDelegate(view: View, savedInstanceState: Bundle?) {
        initMapView(savedInstanceState)
    }

    override fun onAttachDelegate(context: Context) {
    }

    override fun onDetachDelegate() {
    }

    override fun onStopDelegate() {
        // Turned off on stop and back on through loadMapAsync on resume.
        mapView.getMapAsync(MyLocationDisabler)
    }

    override fun onResumeDelegate() {
        // The MapView resumes before the indicator is refreshed.
        mapView.onResume()
        loadMapAsync()
    }

    override fun onPauseDelegate() {
        mapView.onPause()
    }

    override fun onSaveDelegateState(bundle: Bundle) {
        mapView.onSaveInstanceState(bundle)
    }

    override fun onLowMemoryDelegate() {
        mapView.onLowMemory()
    }

    override fun onDestroyDelegate() {
        mapView.onDestroy()
    }

    /**
     * Turns off the map's "my location" indicator.
     */
    private object MyLocationDisabler : OnMapReadyCallback {
        override fun onMapReady(map: GoogleMap) {
            try {
                map.setMyLocationEnabled(false)
            }
            catch (ex: SecurityException) {
            }

        }
    }

    companion object {

        // Key removed from the saved state passed to the MapView
        private val viewStateKey = "android:view_state"
    }
}
