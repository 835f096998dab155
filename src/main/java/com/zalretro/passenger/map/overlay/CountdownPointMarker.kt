/*
 * Point marker that shows a numbered pin from PinBitmapCache while a positive countdown is set,
 * and requests z-index 99 so it draws over lower-indexed markers.
 */
package com.zalretro.passenger.map.overlay

import android.graphics.Bitmap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.zalretro.passenger.util.marker.PinBitmapCache

open class CountdownPointMarker(type: PointMarker.PointType, location: LatLng) : PointMarker(type, location) {

    private var mCountdown: Int = 0

    fun setCountdown(mCountdown: Int) {
        this.mCountdown = mCountdown
    }

    override fun createMarkerOptions(): MarkerOptions {
        return super.createMarkerOptions().zIndex(99f)
    }

    override fun getMarkerBitmap(): Bitmap? {
        // A countdown of zero or less falls back to the type-based pin.
        return if (mCountdown > 0) PinBitmapCache.instance.getBitmap(mCountdown) else super.getMarkerBitmap()
    }
}
