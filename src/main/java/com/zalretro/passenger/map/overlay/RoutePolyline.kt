/*
 * Keeps an encoded route string and exposes its decoded map coordinates.
 */
package com.zalretro.passenger.map.overlay

import com.google.android.gms.maps.model.LatLng
import com.zalretro.passenger.util.MapUtils
import java.io.Serializable

class RoutePolyline : Serializable {
    var polylineStr: String = ""
    /**
     * Decoded afresh on each read, never cached.
     */
    val points: List<LatLng> get() = MapUtils.decodePolyline(polylineStr)
}
