package com.zalretro.passenger.util

import android.location.Location
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.model.Geopoint
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.config.LocationConfig

object MapUtils {

    /**
     * The reference check covers both being null; only one null gives false. Target is compared to
     * 5 decimal places, while zoom, tilt and bearing must match exactly.
     */
    fun isSameCameraPosition(oldCameraPosition: CameraPosition?, newCameraPosition: CameraPosition?): Boolean {
        return oldCameraPosition === newCameraPosition || (oldCameraPosition != null && newCameraPosition != null
                && doublesEqualAtPrecision(oldCameraPosition.target.latitude,
            newCameraPosition.target.latitude, 5) && doublesEqualAtPrecision(oldCameraPosition.target.longitude,
                newCameraPosition.target.longitude, 5) && oldCameraPosition.zoom == newCameraPosition.zoom
                && oldCameraPosition.tilt == newCameraPosition.tilt && oldCameraPosition.bearing ==
                    newCameraPosition.bearing)
    }

    /**
     * Checks whether two doubles are equal to the specified number of decimal places.
     * @param d1 The first double for comparison.
     * @param d2 The second double for comparison.
     * @param precision The specified number of decimal places accuracy.
     * @return True if the two doubles for comparison are the same to the specified precision.
     */
    fun doublesEqualAtPrecision(d1: Double, d2: Double, precision: Int): Boolean {
        // Truncates toward zero rather than rounding. At precision 5, 51.123451 and 51.123459 both
        // become 5112345 and match, but 1.000009 and 1.000011 do not. Also -0.000004 and 0.000004
        // both become 0.
        val shift = Math.pow(10.0, precision.toDouble())
        return (shift * d1).toInt() == (shift * d2).toInt()
    }

    /**
     * Retrieves the configured default location.
     * @return The configured default location.
     */
    fun getDefaultLocation(): Location {
        val latitude = LocationConfig.getDefaultLatitude(SplytApplication.instance)
        val longitude = LocationConfig.getDefaultLongitude(SplytApplication.instance)
        return ViewUtils.toLocation(Geopoint(latitude, longitude))!!
    }

    /**
     * Converts an encoded polyline string to List<LatLng>.
     *
     * @param encodedPath The encoded polyline string.
     * @return A list of coordinates representing the points along the line.
     */
    fun decodePolyline(encodedPath: String): List<LatLng> {
        // Empty input gives an empty list. Input that ends partway through a point throws
        // StringIndexOutOfBoundsException.
        val len = encodedPath.length
        val result = mutableListOf<LatLng>()

        var index = 0
        // Each point is stored as a delta from the previous one, so lat and lng are running sums
        // in units of 1e-5 degrees.
        var lat = 0
        var lng = 0

        while (index < len) {
            var shift = 0
            // Starting at 1 and subtracting an extra 1 per char cancels the 0x20 continuation
            // bits. rslt ends up as the 5-bit chunks joined low bits first. For example, a lone
            // "?" gives b = -1 and rslt = 0.
            var rslt = 1
            var b: Int

            do {
                b = encodedPath[index++].toInt() - 63 - 1
                rslt += b shl shift
                shift += 5
            } while (b >= 0x1F)

            // Zigzag sign: an odd value means negative, so 1 becomes -1, 3 becomes -2 and 4
            // becomes 2.
            lat += if (rslt and 1 != 0) (rslt shr 1).inv() else rslt shr 1

            shift = 0
            rslt = 1

            do {
                b = encodedPath[index++].toInt() - 63 - 1
                rslt += b shl shift
                shift += 5
            } while (b >= 0x1F)

            lng += if (rslt and 1 != 0) (rslt shr 1).inv() else rslt shr 1

            result.add(LatLng(lat * 1e-5, lng * 1e-5))
        }

        Logger.d("POLYLINE had %d points - do we need to preallocate?", result.size)

        return result
    }
}
