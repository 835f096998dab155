/*
 * Holds a (0, 0) origin constant and wraps angles in degrees into the range from 0 up to 360.
 */
package com.zalretro.common.util

import com.google.android.gms.maps.model.LatLng

object LatLngHelper {

    val origin = LatLng(0.0, 0.0)

    fun normalizeDegrees(position: Float): Float {
        var newPosition = position
        // Kotlin's % keeps the sign of the dividend, so the result is corrected afterwards: 725
        // gives 5, and -30 gives -30 and then 330.
        newPosition = newPosition % 360
        if (newPosition < 0) {
            newPosition += 360
        }
        return newPosition
    }

}
