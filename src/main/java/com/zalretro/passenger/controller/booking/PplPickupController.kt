/*
 * Runs the booking mode where the pickup is taken from the journey's PPL markers instead of a free
 * address. When booking starts, it loads those markers into the ppl2 layer and wires marker clicks
 * and camera moves so the marker nearest the map center gets selected. It also slides the pin down
 * by an offset derived from the fragment's dimensions. A PplMarkerSelected event stores the marker
 * and moves the camera, and the Resumed handler then copies that marker into the journey's pickup
 * and posts a state change. Resume and pause start and stop the shared drivers-around poller,
 * while stop removes the listeners and either restores or hides the pin.
 */
package com.zalretro.passenger.controller.booking

import android.animation.Animator
import android.view.View
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.map2.PointMarker
import com.zalretro.common.util.LatLngHelper
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.controller.nearby.DriversAroundPoller
import com.zalretro.passenger.controller.nearby.LastValueByMode
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.data.journey.booking.model.PickupMarkerItem
import com.zalretro.passenger.ride.model.RideOption
import com.zalretro.passenger.ride.model.RideState
import com.zalretro.passenger.model.location.PplLocation
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.animation.AnimatorAdapter
import com.zalretro.passenger.util.animation.AppConfig
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R

class PplPickupController(activity: BookingActivity) : BookingModeController(activity) {

    /**
     * Re-entrance guard for loadPplMarkers; the synchronized block alone would not stop a nested
     * call on the same thread, because JVM monitors are reentrant.
     */
    private var updatingCenter: Boolean = false
    /**
     * Set by the PplMarkerSelected handler and read later by the Resumed handler, so a selection
     * must arrive before Resumed for the pickup to be applied.
     */
    private var selectedPplMarker: PointMarker? = null

    override fun onPickupReset(clearAddress: Boolean): Boolean {
        val pickup = journey?.getPickup()?.location
        if (pickup != null) {
            val ppl = journey?.ppl
            if (ppl != null) {
                val pplMarkerList = ppl.getPPLMarkerList()
                val pickupLoc = journey?.getPickup()?.location
                // The marker nearest the current pickup is chosen. It is first stored and the
                // camera moved, and only after markerSelectionDelay does the Resumed handler
                // commit it as the pickup.
                val nearest = if (pickupLoc != null) ViewUtils.findNearestPlace(pickupLoc, pplMarkerList) else null
                if (nearest != null) {
                    onEvent(RideEvents.PplMarkerSelected(nearest))
                    MainThreadHelper.postDelayed(AppConfig.markerSelectionDelay()) {
                        // The Resumed handler ignores its argument and reads selectedPplMarker, so
                        // passing null is enough here.
                        onEvent(null as RideEvents.Resumed?)
                    }
                    return true
                }
            }
        }
        // This is reached when there is no pickup location, no PPL data or no nearest marker. The
        // dropoff is kept and the state falls back to ADDRESS at the map center.
        journey?.clearExceptDropoff()
        postPickupEvent(RideState.ADDRESS, fragment.centerLatLng)
        return true
    }

    override fun isPickupRequired(): Boolean = true

    override fun setMapPadding(map: GoogleMap?) {
        val baseMapPadding = ViewUtils.dpToPx(10)
        // The top padding is 10dp plus twice the pin offset. For example, with 10dp = 30px and an
        // offset of 40px, the top padding is 110px and the bottom padding 30px.
        map?.setPadding(0, baseMapPadding + 2 * computePinOffset().toInt(), 0, baseMapPadding)
    }

    override fun onBookingStarted(selection: RideState?, fromVersionCheck: Boolean) {
        super.onBookingStarted(selection, fromVersionCheck)
        journey?.let {
            // Only a pickup that came from a PPL survives a new booking start; any other pickup is
            // cleared.
            if (!it.getPickup().isFromPPL()) {
                it.getPickup().clear()
            }
            it.isPickupPPLSelected = false
            pinView?.showCountdown = false
            val pplLocation = it.ppl
            if (pplLocation != null) {
                handleResult(pplLocation)
                addMapReadyCallback(object : OnMapReadyCallback {
                    override fun onMapReady(map: GoogleMap) {
                        map.setOnMarkerClickListener(PplMarkerClickListener)
                        // Every camera move, including the ones started by marker selection,
                        // reselects the marker nearest the new camera target.
                        map.setOnCameraChangeListener(object : GoogleMap.OnCameraChangeListener {
                            override fun onCameraChange(position: CameraPosition) {
                                loadPplMarkers(position.target)
                            }
                        })
                    }
                })
                JourneyCache.clearCurrentJourneyState()
                // After one pinAnimationDuration of delay, the pin slides down over the same
                // duration. On end, the listener is detached so later animations on this view
                // don't rerun it, and the final translation, full alpha and VISIBLE (0) are
                // forced.
                pinView?.animate()
                    ?.translationY(computePinOffset())
                    ?.setStartDelay(AppConfig.pinAnimationDuration())
                    ?.setDuration(AppConfig.pinAnimationDuration())
                    ?.setListener(object : AnimatorAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            mapController?.pplSelected2?.clear()
                            pinView?.let {
                                it.animate().setListener(null)
                                it.setTranslationY(computePinOffset())
                                it.setAlpha(1f)
                                it.setVisibility(0)
                            }
                        }
                    })
                    ?.start()
            } else {
                // Without PPL data the mode cannot work, so the state goes straight to ADDRESS
                // with no location.
                postPickupEvent(RideState.ADDRESS, null)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        mapController?.ppl2?.clear()
        addMapReadyCallback(ClearMarkerListenerCallback)
        // A null journey or pickup counts as false here, so it skips the pin restore and falls
        // through to the hide paths.
        val pickupNotFromPpl = journey?.getPickup()?.let { !it.isFromPPL() } ?: false
        if (pickupNotFromPpl) {
            pinView?.let {
                it.animate()
                    ?.translationY(0.0f)
                    ?.setStartDelay(AppConfig.pinAnimationDuration())?.setDuration(AppConfig.pinAnimationDuration())?.start()
            }
            return
        }
        val pickup = journey?.getPickup()?.location
        if (pickup != null) {
            // A PPL pickup with a location is shown as a fixed marker, and the pin is hidden only
            // after pinHideDelay.
            mapController?.pplSelected2?.addOrUpdate(PickupMarkerItem(pickup))
            MainThreadHelper.postDelayed(AppConfig.pinHideDelay()) { hidePin() }
            return
        }
        hidePin()
    }

    private fun hidePin() {
        pinView?.let {
            it.setVisibility(View.GONE)
            // Resetting the translation lets the next booking start animate the pin from zero
            // again.
            it.setTranslationY(0.0f)
        }
    }

    override fun onBookingResumed() {
        super.onBookingResumed()
        BookingModeController.driversAroundPoller.listener = (object : DriversAroundPoller.DriversAroundListener {
            override fun onRefresh() {
                // Each poller refresh fetches drivers near the current map center; it does not
                // change the pickup.
                setPickupToMapCenter()
            }
        })
        BookingModeController.driversAroundPoller.start()
        // The drivers are drawn at once from the poller's resolved value for PPL mode, before any
        // new fetch returns.
        updateDrivers(BookingModeController.driversAroundPoller.resolveWithMode(null, LastValueByMode.SearchMode.PPL))
    }

    override fun onPause() {
        super.onPause()
        BookingModeController.driversAroundPoller.stop()
    }

    private fun setPickupToMapCenter() {
        MainThreadHelper.postToMainThread {
            mapView?.let {
                val mapCenter = fragment.centerLatLng
                if (mapCenter != null) {
                    BookingModeController.driversAroundPoller.controller.fetchDriversNear(mapCenter)
                }
            }
        }
    }

    override fun onMapClicked() {
        // With no argument, the map center is used as the point to match.
        loadPplMarkers()
    }

    override fun onMapLoaded() {
        var zoom = 0.0f
        val mapView = mapView
        val map = mapView?.map
        val cameraPosition = map?.cameraPosition
        if (!(mapView == null || map == null || cameraPosition == null)) {
            zoom = cameraPosition.zoom
        }
        // A missing map or camera keeps the zoom at 0, which also triggers a reset. For example,
        // zoom 3 resets the pickup, while zoom 12 leaves it.
        if (zoom < 5.0f) {
            onPickupReset(true)
        }
    }

    private fun loadPplMarkers(center: LatLng? = null) {
        synchronized(this) {
            if (!this.updatingCenter) {
                this.updatingCenter = true
                var _center: LatLng? = center
                if (_center == null) {
                    _center = fragment.centerLatLng
                }
                // If selectNearest leads back into this method on the same thread, updatingCenter
                // makes that nested call a no-op.
                mapController?.ppl2?.selectNearest(_center)
                this.updatingCenter = false
            }
        }
    }

    fun onEvent(event: RideEvents.Resumed?) {
        val pplMarker = this.selectedPplMarker
        if (pplMarker != null) {
            val destination = pplMarker.destination
            val location = ViewUtils.toLatLng(destination.point)
            val journeyd = journey
            if (journeyd != null) {
                val str = destination.address
                // The separator goes in front of the place title. An address "12 Main St" gives ",
                // Central", while a null or empty address gives "Central" alone.
                val separator = if (str == null || str.isEmpty()) "" else ", "
                journeyd.getPickup().setAddressFromPPL(destination.address, separator + destination.place.title)
                journeyd.getPickup().location = location
                journeyd.isPickupPPLSelected = true
            }
            // The event is posted even when the journey is null, but the pickup fields are then
            // left untouched.
            postPickupEvent(RideState.NOT_REAL_ADDRESS_AFTER_PPL, location)
        } else {
            Logger.error("Null PPL was selected!")
        }
    }

    fun onEvent(event: RideEvents.PplMarkerSelected) {
        this.selectedPplMarker = event.pplMarker
        val location = ViewUtils.toLatLng(event.pplMarker.destination.point)
        // Moving the camera in turn fires the camera-change listener, which reselects the nearest
        // marker.
        mapView?.map?.animateCamera(CameraUpdateFactory.newLatLng(location))
    }

    fun onEvent(event: RideEvents.DriversLoaded) {
        // The loaded drivers are recorded as the latest PPL-mode value before being drawn, so a
        // later resume can show them again.
        BookingModeController.driversAroundPoller.resolveWithMode(event.drivers, LastValueByMode.SearchMode.PPL)
        updateDrivers(event.drivers)
    }

    private fun postPickupEvent(state: RideState, location: LatLng?, locOnBackPressed: Boolean = false) {
        // With the default false, SKIP_REV_GEOCODE is attached to the event; passing true sends no
        // options.
        EventBus.getDefault().post(RideEvents.StateChanged(state, location, *listOfNotNull(if (locOnBackPressed) null else RideOption.SKIP_REV_GEOCODE).toTypedArray()))
    }

    private fun handleResult(result: PplLocation) {
        mapController?.ppl2?.setItems(result.getPPLMarkerList())
    }

    // Uses the image height as offset when the fragment has room for it, else only the description height.
    private fun computePinOffset(): Float {
        val descriptionHeight = ViewUtils.getDimen(R.dimen.ppl_fragment_top_description)
        val dimension =
                ViewUtils.getDimen(R.dimen.ppl_fragment_top_image_height) + descriptionHeight + ViewUtils.getDimen(R.dimen.ppl_fragment_top_height)

        val dimen = fragment.mapView
        // The total is image + description + top height. With 120, 40 and 60 the total is 220. A
        // map 300 high leaves 80, which is above 40, so the offset is 120; a map 240 high leaves
        // 20, so the offset is 40.
        return ViewUtils.getDimen(if (dimen.height - dimension > descriptionHeight) R.dimen.ppl_fragment_top_image_height else R.dimen.ppl_fragment_top_description)
    }
}
