/*
 * A driver as read by Gson, adding car, distance and position to the base user fields, and serving
 * as a marker source for MarkerManager. createMarker builds the first marker from the position and
 * faces it along the first polyline segment when there is one. updateMarker then animates along
 * the position's polyline over a duration derived from its length. isInJourney is transient, so
 * serialization skips it, and it picks the speed passed to the animator.
 */
package com.zalretro.passenger.model2

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.annotations.SerializedName
import com.zalretro.common.marker.MarkerManager
import com.zalretro.common.model.User2
import com.zalretro.common.util.MapDefaults
import com.zalretro.common.util.ViewUtils
import fr.airweb.lestaxisbleus.R
import java.io.Serializable
import kotlin.jvm.Transient

class Driver : PassengerBase(User2.UserType.DRIVER), MarkerManager.MarkerItem, Serializable {
    @SerializedName("car")
    private var car: Car? = null

    @SerializedName("distance")
    private var distance: Double = 0.0

    @SerializedName("geo")
    private var location: DriverPosition? = null

    @Transient
    var isInJourney: Boolean = false

    /**
     * Returns an empty Car instead of null, so getters can be chained.
     */
    fun getCar(): Car {
        return car ?: Car()
    }

    val latLng: LatLng
        get() {
            return location?.location
                    ?: MapDefaults.defaultLocation()
        }

    val carDetailString: String
        get() {
            // "Unknown" only when car is null; otherwise non-empty colour and upper-cased plate
            // are appended, e.g. "A B red (XY12)".
            var full = car?.getFullName() ?: return "Unknown"
            val reg = car?.getRegistration()
            val color = car?.getColor()
            if ((color?.length ?: 0) > 0) {
                full += " $color"
            }
            if ((reg?.length ?: 0) > 0) {
                full += " (${reg?.uppercase()})"
            }
            return full
        }

    override fun updateMarker(wrapper: MarkerManager.MarkerEntry) {
        val l = location
        // Without polyline points there is no path to animate, so the marker is left as it is.
        if (l != null && readyToAnimate()) {
            val updated = l.updatedTime
            val polyline = l.polyline
            val polylinePoints = polyline?.points ?: emptyList()
            val duration = calcAverageSpeedDuration(polylinePoints)
            val speed = if (isInJourney) 100.0 else 0.0
            wrapper.animator.animateTo(l.location, updated, isInJourney, speed, polylinePoints, duration)
        }
    }

    override fun createMarker(): MarkerOptions {
        val marker = MarkerOptions()
        val l = latLng
        val bearingDeg = getLocation().bearing
        val polyline = getLocation().polyline
        val polylinePoints = polyline?.points
        // At least two points are needed to take a heading from the first to the second.
        if (polylinePoints != null && polylinePoints.size > 1) {
            marker.position(polylinePoints[0])
            marker.rotation(ViewUtils.bearingBetween(l, polylinePoints[1]))
        } else {
            marker.position(l)
            // Adds the same 90 degrees that getMarkerBaseRotation reports.
            marker.rotation(bearingDeg.toFloat() + 90.0f)
        }
        marker.draggable(false)
        marker.zIndex(1.0f)
        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.cab_black_42))
        marker.anchor(0.5f, 0.5f)
        return marker
    }

    // Duration in milliseconds for the path at 8 length units per second
    private fun calcAverageSpeedDuration(points: List<LatLng>): Long {
        // The seconds are truncated before scaling: a path length of 20 gives 20/8 = 2.5,
        // truncated to 2, so 2000 ms.
        return (ViewUtils.pathLength(points) / 8).toLong() * 1000L
    }

    override fun getMarkerBaseRotation(): Float {
        return 90.0f
    }

    /**
     * Always unselected, and setState ignores changes, so a driver never enters another state.
     */
    override fun getState(): MarkerManager.MarkerState {
        return MarkerManager.MarkerState.UNSELECTED
    }

    override fun setState(state: MarkerManager.MarkerState) {

    }

    /**
     * A null id yields an empty marker id.
     */
    override fun getMarkerId(): String {
        return id ?: ""
    }

    private fun readyToAnimate(): Boolean {
        val poly = location?.polyline?.points
        return (poly?.size ?: 0) > 0
    }

    fun hasLocation(): Boolean {
        return location != null
    }

    fun getLocation(): DriverPosition {
        return location ?: DriverPosition()
    }

    fun setLocation(location: DriverPosition) {
        this.location = location
    }

}
