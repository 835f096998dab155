/*
 * Picks a map zoom level at which given bounds fit in a view of given pixel size, using 256-pixel
 * tiles: it takes the smaller whole zoom that fits the latitude and longitude spans, caps it at 21
 * and subtracts a density offset.
 */
package com.zalretro.passenger.util.zoom

import android.util.DisplayMetrics
import com.google.android.gms.maps.model.LatLngBounds
import com.zalretro.common.util.dpToPx

object ZoomCalculator {

    private var densityOffset: Float = 0.toFloat()

    init {
        // If dpToPx(160) returns 320, the offset is 320 / 160 - 1 = 1, so the zoom drops by one
        // level.
        densityOffset = dpToPx(160) / DisplayMetrics.DENSITY_DEFAULT - 1f
    }

    fun getZoomLevel(bounds: LatLngBounds,
                     widthPx: Int,
                     heightPx: Int): Float {
        val ne = bounds.northeast
        val sw = bounds.southwest

        val latFraction = (latRad(ne.latitude) - latRad(sw.latitude)) / Math.PI

        var lngDiff = ne.longitude - sw.longitude
        // A negative span means the bounds cross the 180th meridian, so 360 is added: from 170 to
        // -170 gives -340 + 360 = 20 degrees.
        val lngFraction = (if (lngDiff < 0) lngDiff + 360 else lngDiff) / 360

        val latZoom = log2Zoom(heightPx, 256, latFraction).toInt()
        val lngZoom = log2Zoom(widthPx, 256, lngFraction).toInt()

        val zoom = Math.min(Math.min(latZoom, lngZoom), 21)

        return zoom - densityOffset
    }

    /**
     * Mercator y of the latitude, clamped to ±π and halved, so the difference of two results
     * divided by π is the share of the map height.
     */
    private fun latRad(lat: Double): Double {
        val sinLat = Math.sin(lat * Math.PI / 180)
        val radX2 = Math.log((1 + sinLat) / (1 - sinLat)) / 2
        return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2
    }

    private fun log2Zoom(sizePx: Int, tileSize: Int, fraction: Double): Double {
        val logRatio = Math.log(sizePx.toDouble() / tileSize / fraction)
        val log2 = Math.log(2.0)
        // For example 512 px, 256-pixel tiles and a fraction of 0.5 give log2(4) = 2.
        return Math.floor(logRatio / log2)
    }
}
