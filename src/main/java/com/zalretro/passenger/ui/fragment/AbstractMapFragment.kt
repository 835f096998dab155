/*
 * Keeps a SplytCustomMapView camera in step with the device location and with ride geometry.
 * Location updates, registered in onStart and dropped in onStop, go through onMapIdle into
 * centerOn. centerOn uses the initialZoomDone and zoomedToLocation flags to decide whether to
 * zoom, then calls animateCamera. animateCamera gets the map asynchronously, moves the camera, may
 * post a sticky LocationUpdate, and reports through a CameraMoveCallback. The zoomTo methods
 * instead fit LatLngBounds and pass the camera action through onMapReady before onCameraSettled.
 * Subclasses react through the open no-op hooks, and initialZoomDone survives recreation through
 * the saved state bundle.
 */
package com.zalretro.passenger.ui.fragment

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Polyline
import com.zalretro.common.map.MapFragmentHandler
import com.zalretro.common.map.MapHost
import com.zalretro.common.map.ZoomAwareMapView.OnMapMoveListener
import com.zalretro.common.util.LatLngHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.ui.view.SplytCustomMapView
import com.zalretro.passenger.util.DisplayUtils
import com.zalretro.passenger.util.MapUtils
import com.zalretro.passenger.util.shared.guard.SilentCloseWrapper
import com.zalretro.passenger.util.shared.location.CachedLocation
import com.zalretro.passenger.util.shared.location.LocationProvider as SplytLocationManager
import com.zalretro.passenger.util.zoom.ZoomCalculator
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R

abstract class AbstractMapFragment : BasePassengerFragment(), MapHost,
    SplytLocationManager.LocationListener2 {

    /**
     * Assigned in onPrepareView, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var mapView: SplytCustomMapView
    /**
     * Stays null until the first camera move is issued. While it is null and canZoomToPickup is
     * false, animateCamera jumps instead of animating.
     */
    private var lastLatLng: LatLng? = null
    /**
     * Set after the first animated zoom to a non-cached fix, or when auto zoom is off. Saved under
     * "have_done_initial_zoom".
     */
    private var initialZoomDone = false
    /**
     * The matching flag for cached fixes, so only one coarse zoom goes to a cached location.
     * Unlike initialZoomDone, it is not saved in the bundle.
     */
    private var zoomedToLocation = false

    /* Override in your subclass (enables automatic zoom if true) */
    protected open val isAutoZoomEnabled: Boolean
        get() = true

    /**
     * Zoom used for fresh fixes and for moveToLatLng; cached fixes use 13 instead.
     */
    protected val defaultZoom: Int
        get() = 17

    /**
     * Pixel padding around the bounds in zoomToRoute and zoomToPoints.
     */
    protected val defaultMapPadding: Int
        get() = ViewUtils.getDimenPixelSize(R.dimen.map_latlngbounds_zoom_padding)

    /**
     * When false, the very first camera move jumps straight to the target without the two-step
     * animation.
     */
    protected open val canZoomToPickup: Boolean
        get() = true

    /**
     * Created from the LocationProvider singleton on first access, with no locking.
     */
    val locationManager: SplytLocationManager by lazy(
        LazyThreadSafetyMode.NONE,
        SplytLocationManager.Companion::instance
    )

    /**
     * success is false for a null or (0,0) target, for an unchanged camera position, and when
     * centerOn skips the zoom.
     */
    interface CameraMoveCallback {
        fun onMoveComplete(success: Boolean, latLng: LatLng?)
    }

    /**
     * Loaded asynchronously by requestLocationUpdates.
     */
    private val locationHelper: MapFragmentHandler = SilentCloseWrapper(this@AbstractMapFragment)

    /**
     * Property initializers and init blocks run in declaration order, so locationHelper is already
     * set here; moving this block above it would pass null.
     */
    init {
        setMap(locationHelper)
    }

    /**
     * Maps the custom view's gesture events onto the open hooks; setMapView attaches it. A settled
     * move reports visibility as false.
     */
    private val mapMoveListener = object : OnMapMoveListener {
        override fun onMoveStarted() {
            onMapMoveStart()
        }

        override fun onTouchIntercepted() {
            onMapMoving()
        }

        override fun onMoveSettled() {
            onVisibilityChanged(false)
        }

        override fun onZoomEnded() {
            onMapMoveEnd()
        }
    }

    override fun getContext2(): Context? {
        return activity
    }

    override fun onStart() {
        super.onStart()
        SplytLocationManager.instance.addListener(this)
    }

    override fun onStop() {
        // Visibility is reported before the superclass stops and the location listener is removed.
        onVisibilityChanged(true)
        super.onStop()
        SplytLocationManager.instance.removeListener(this)
    }

    override fun onPrepareView(bundle: Bundle?) {
        super.onPrepareView(bundle)
        val view: View? = rootView.findViewById(R.id.map_view)
        // Throws NullPointerException if the layout lacks R.id.map_view or that view is not a
        // SplytCustomMapView.
        mapView = (view as? SplytCustomMapView)!!
    }

    /**
     * The argument is ignored; the listener goes on the field set in onPrepareView, which must
     * have run first.
     */
    override fun setMapView(mapView: MapView) {
        this.mapView.onMapMoveListener = mapMoveListener
    }

    override fun setMap(map: GoogleMap) {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("have_done_initial_zoom", initialZoomDone)
    }

    override fun isMapReady(): Boolean {
        return true
    }

    fun requestLocationUpdates() {
        locationHelper.loadMapAsync()
    }

    fun provideMapView(): MapView {
        return mapView
    }

    /**
     * @return {@link LatLng} where the camera is currently focused
     */
    val centerLatLng: LatLng
        get() {
            // get screen center coordinates
            val screenCenter = Point(mapView.width / 2, mapView.height / 2)
            // Falls back to LatLngHelper.origin while the view has no map or projection.
            return mapView.map?.projection?.fromScreenLocation(screenCenter)
                ?: LatLngHelper.origin
        }

    /**
     * Pixel height covered by the pickup info panel, the closed ride options and the toolbar.
     * zoomToJourney subtracts it so the fit uses only the visible map.
     */
    private val pickupInfoOffset: Int
        get() = (resources.getDimension(R.dimen.pickup_info_height) + resources.getDimension(
            R.dimen.booking_ride_options_height_closed
        ) + DisplayUtils.toolbarHeight).toInt()

    /**
     * Every fix re-runs onMapIdle. Because onMapIdle animates, centerOn's flags stop any move once
     * both the cached and the fresh zoom have happened.
     */
    override fun onLocationChanged(location: CachedLocation) {
        onMapIdle()
    }

    override fun setResultCallback(splytLocationManager: SplytLocationManager) {
        locationManager.checkSettings(false, activity)
    }

    /**
     * Passing -1 keeps the map's current zoom, and onLatLngSet runs only when a move was issued.
     */
    fun moveTo(latLng: LatLng?, animate: Boolean) {
        animateCamera(latLng, -1, animate, object : CameraMoveCallback {
            override fun onMoveComplete(
                success: Boolean,
                latLng: LatLng?
            ) {
                if (success) {
                    onLatLngSet(latLng)
                }
            }
        })
    }

    open fun onLatLngSet(latLng: LatLng?) {
        // no action
    }

    /**
     * With auto zoom off, both flags are marked done, so later animated centering never moves the
     * camera.
     */
    open fun onMapIdle() {
        if (isAutoZoomEnabled) {
            centerOn(currentLocation, true, true, null)
        } else {
            setInitialZoomDone(true)
        }
    }

    open fun alignToUserLocation() {
        locationManager.checkSettings(true, activity)
        centerOnCurrentLocation(null)
    }

    open fun onMapMoveStart() {
    }

    open fun onMapMoveEnd() {
    }

    open fun onMapMoving() {
    }

    open fun onVisibilityChanged(visible: Boolean) {
        // do nothing
    }

    val currentLocation: CachedLocation?
        get() = locationManager.getBestLocation()

    /**
     * Animates only until the initial zoom is done. After that animate is false, which skips the
     * flag checks in centerOn, so the camera always recenters.
     */
    fun centerOnCurrentLocation(callback: CameraMoveCallback?) {
        centerOn(currentLocation, !initialZoomDone, true, callback)
    }

    /**
     * Picks zoom 13 for a cached fix and defaultZoom (17) otherwise.
     */
    private fun centerOn(
        location: CachedLocation?,
        animate: Boolean,
        doCenter: Boolean,
        callback: CameraMoveCallback?
    ) {
        // cached locations get a wider zoom level
        centerOn(
            location,
            animate,
            doCenter,
            if (location != null && location.isCached) 13 else defaultZoom,
            callback
        )
    }

    private fun centerOn(
        location: CachedLocation?,
        animate: Boolean,
        doCenter: Boolean,
        zoom: Int,
        callback: CameraMoveCallback?
    ) {
        // Example: the first cached fix sets zoomedToLocation and zooms to 13, and later cached
        // fixes are skipped. The first fresh fix calls setInitialZoomDone(true) and zooms to 17,
        // and later ones are skipped. A null location reports failure.
        if (location != null) {
            val cached = location.isCached
            var doZoom = true
            if (animate) {
                if (cached) {
                    if (zoomedToLocation) {
                        doZoom = false
                    } else {
                        zoomedToLocation = true
                    }
                } else if (initialZoomDone) {
                    doZoom = false
                } else {
                    setInitialZoomDone(true)
                }
            }
            if (doZoom) {
                // doCenter becomes animateCamera's animate argument. There it only decides whether
                // the sticky LocationUpdate is posted, not how the camera moves.
                animateCamera(
                    LatLng(location.latitude, location.longitude),
                    zoom,
                    doCenter,
                    object : CameraMoveCallback {
                        override fun onMoveComplete(
                            success: Boolean,
                            latLng: LatLng?
                        ) {
                            if (success) {
                                onLatLngChanged(latLng, cached)
                            }
                            callback?.onMoveComplete(success, latLng)
                        }
                    })
                return
            }
        }
        // Reached for a null location or when the zoom was skipped.
        callback?.onMoveComplete(false, null)
    }

    open fun onLatLngChanged(location: LatLng?, cached: Boolean) {
        // no action
    }

    override fun onViewStateRestored(bundle: Bundle?) {
        super.onViewStateRestored(bundle)
        bundle?.let {
            // Only initialZoomDone is restored; zoomedToLocation starts false again.
            initialZoomDone = it.getBoolean("have_done_initial_zoom")
        }
    }

    /*
     * Move the map to a location and zoom
     */
    fun moveToLatLng(latLng: LatLng?, animate: Boolean, callback: CameraMoveCallback?) {
        // Unlike moveTo, this always zooms to defaultZoom, and it forwards the result to the
        // caller's callback.
        animateCamera(latLng, defaultZoom, animate, object : CameraMoveCallback {
            override fun onMoveComplete(success: Boolean, latLng: LatLng?) {
                if (success) {
                    onLatLngSet(latLng)
                }
                callback?.onMoveComplete(success, latLng)
            }
        })
    }

    private fun animateCamera(
        latLng: LatLng?,
        zoom: Int,
        animate: Boolean,
        callback: CameraMoveCallback?
    ) {
        // (0,0) counts as no location, and failure is reported without touching the map.
        val empty = latLng != null && latLng.latitude == 0.0 && latLng.longitude == 0.0
        if (latLng == null || empty) {
            callback?.onMoveComplete(false, latLng)
            return
        }

        // The result is reported from inside this callback, so it may arrive after the method
        // returns. A zoom of -1 keeps the current map zoom.
        mapView.getMapAsync { googleMap ->
            val position = CameraPosition.Builder().target(latLng)
                .zoom(if (zoom == -1) googleMap.cameraPosition.zoom else zoom.toFloat())
                .bearing(0f).tilt(0f).build()

            // An unchanged position reports failure, so onLatLngSet and onLatLngChanged are not
            // called.
            if (MapUtils.isSameCameraPosition(position, googleMap.cameraPosition)) {
                callback?.onMoveComplete(false, latLng)
            } else {
                if (lastLatLng == null && !canZoomToPickup) {
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position))
                } else {
                    // First starts a 200 ms animation to zoom 13 at the target, then at once
                    // issues the animation to the final position.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13f), 200, null)
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 200, null)
                }
                // Recorded on every issued move, so only the first move can take the moveCamera
                // branch.
                lastLatLng = latLng
                if (animate) {
                    EventBus.getDefault().postSticky(RideEvents.LocationUpdate(latLng))
                }
                // Success is reported as soon as the camera call is issued, not when the animation
                // ends.
                callback?.onMoveComplete(true, latLng)
            }
        }
    }

    /*
     * Zoom to show pickup/dropoff locations
     */
    /**
     * Zoom the map to include the driver
     */
    fun zoomToJourney(ride: Ride?, dropoffOnly: Boolean, animate: Boolean) {
        // Nothing happens for a null ride or a null active passenger group.
        ride?.let { _ride ->
            val driver = _ride.getDriver()
            val journeyPassengerGroup = _ride.activeJourneyPassengerGroup
            val position = JourneyCache.journeyProgress?.driverLocation

            journeyPassengerGroup?.let {
                val pickup = ViewUtils.toLatLng(it.pickup)
                val dropoff = ViewUtils.toLatLng(it.dropoff)
                // Prefers the driver location from JourneyCache progress over the ride's driver
                // position.
                val driverLatLng = position?.location ?: driver?.latLng
                val latLngBounds = LatLngBounds.builder()
                var hasPoint = false

                // The bounds hold the driver plus the pickup, or the driver plus the dropoff when
                // dropoffOnly is set.
                if (!dropoffOnly && !ViewUtils.isEmptyPoint(pickup)) {
                    latLngBounds.include(pickup)
                    hasPoint = true
                }
                if (!ViewUtils.isEmptyPoint(driverLatLng)) {
                    latLngBounds.include(driverLatLng)
                    hasPoint = true
                }
                if (dropoffOnly && !ViewUtils.isEmptyPoint(dropoff)) {
                    latLngBounds.include(dropoff)
                    hasPoint = true
                }
                // LatLngBounds.Builder.build throws when no point was included, so this early
                // return is required.
                if (!hasPoint) {
                    return@let
                }

                val bounds = latLngBounds.build()
                // Takes one level below the calculated fit, using the height minus
                // pickupInfoOffset; for example, a calculated 15 gives zoom 14.
                val zoomLevel = (ZoomCalculator.getZoomLevel(
                    bounds,
                    mapView.measuredWidth,
                    mapView.measuredHeight - pickupInfoOffset
                ) - 1).toFloat()
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(bounds.center, zoomLevel)

                // onCameraSettled runs right after the update is issued, not when the animation
                // finishes.
                mapView.getMapAsync { googleMap ->
                    onMapReady(googleMap, Runnable {
                        if (animate) {
                            googleMap.animateCamera(
                                cameraUpdate,
                                789,
                                null
                            )
                        } else {
                            googleMap.moveCamera(cameraUpdate)
                        }
                        onCameraSettled()
                    })
                }
            }
        }
    }

    /**
     * The default runs the camera action at once. An override must still run the runnable, or no
     * zoom happens.
     */
    open fun onMapReady(map: GoogleMap, runnable: Runnable?) {
        runnable?.run()
    }

    /**
     * Fits all polyline points plus extraPoints with defaultMapPadding; a null polyline does
     * nothing.
     */
    fun zoomToRoute(polyline: Polyline?, extraPoints: List<LatLng>?, animate: Boolean) {
        polyline?.let { _polyline ->
            // Automatically zoom to fit the entire route
            val builder = LatLngBounds.builder()
            for (point in _polyline.points) {
                builder.include(point)
            }
            extraPoints?.forEach { point ->
                builder.include(point)
            }
            // Requires at least one point in total, since build throws on empty bounds.
            val latLngBounds = builder.build()
            // A bounds update with padding needs the map view to have been laid out before it is
            // applied.
            val update = CameraUpdateFactory.newLatLngBounds(
                latLngBounds, defaultMapPadding
            )
            mapView.getMapAsync { googleMap ->
                onMapReady(googleMap, Runnable {
                    if (animate) {
                        googleMap.animateCamera(update, 789, null)
                    } else {
                        googleMap.moveCamera(update)
                    }
                    onCameraSettled()
                })
            }
        }
    }

    /**
     * Null or empty input does nothing, and the zoom is always animated.
     */
    fun zoomToPoints(points: List<LatLng>?) {
        if (!points.isNullOrEmpty()) {
            val builder = LatLngBounds.builder()
            for (point in points) {
                builder.include(point)
            }
            val latLngBounds = builder.build()
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                latLngBounds,
                defaultMapPadding
            )
            mapView.getMapAsync { googleMap ->
                onMapReady(googleMap, Runnable {
                    googleMap.animateCamera(cameraUpdate, 789, null)
                    onCameraSettled()
                })
            }
        }
    }

    protected fun hasLocation(): Boolean {
        return locationManager.getBestLocation() != null
    }

    /**
     * Both flags move together, so marking the initial zoom done also stops zooming to cached
     * fixes.
     */
    protected fun setInitialZoomDone(done: Boolean) {
        initialZoomDone = done
        zoomedToLocation = done
    }

    protected open fun onCameraSettled() {
        // no action
    }

    companion object

}
