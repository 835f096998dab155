package com.zalretro.passenger.model

import com.google.android.gms.maps.model.Polyline

/**
 * A class containing both route polylines, a wide one and a regular one.
 */
class RoutePolylines(val polylineWide: Polyline?, val polyline: Polyline?) {
    fun removeAll() {
        polylineWide?.remove()
        polyline?.remove()
    }

    /**
     * Reads and sets only the regular polyline; reads 0 when it is absent.
     */
    var color: Int
        get() = polyline?.color ?: 0
        set(value) {
            polyline?.color = value
        }
}
