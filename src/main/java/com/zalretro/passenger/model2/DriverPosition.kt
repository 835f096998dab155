/*
 * Holds a driver's reported position as Gson fills it from the location, updated, bearing, speed
 * and polyline keys, and offers non-null views of that data. Readers use location, updatedTime and
 * polyline, which fall back to LatLngHelper.origin, 0 and a fresh RoutePolyline when data is
 * missing. Only the location and polyline can be changed from outside; updated, bearing and speed
 * are read-only to callers.
 */
package com.zalretro.passenger.model2

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.zalretro.common.model.Geopoint
import com.zalretro.common.util.LatLngHelper
import com.zalretro.common.util.toLatLng
import com.zalretro.passenger.map.overlay.RoutePolyline
import java.io.Serializable
import java.util.Date

class DriverPosition : Serializable {

    @SerializedName("location")
    private var geopoint: Geopoint? = null

    @SerializedName("updated")
    var updated: Date? = null
        private set

    @SerializedName("bearing")
    var bearing: Double = 0.0
        private set

    @SerializedName("speed")
    var speed: Double = 0.0
        private set

    @SerializedName("polyline")
    private var polylineField: RoutePolyline? = null

    // A missing polyline yields a new, unstored instance
    var polyline: RoutePolyline?
        get() = polylineField ?: RoutePolyline()
        set(value) {
            polylineField = value
        }

    fun setLocation(geopoint: Geopoint?) {
        this.geopoint = geopoint
    }

    /**
     * Falls back to LatLngHelper.origin whenever geopoint.toLatLng() yields null.
     */
    val location: LatLng
        get() = geopoint.toLatLng() ?: LatLngHelper.origin

    /**
     * Epoch milliseconds of updated, or 0 when no timestamp was received.
     */
    val updatedTime: Long
        get() = updated?.time ?: 0L
}
