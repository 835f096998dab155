package com.zalretro.passenger.ui.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.map.ZoomAwareMapView

/**
 * The booking map: a [ZoomAwareMapView] that reports touch-downs and knows its center.
 */
class SplytCustomMapView @JvmOverloads constructor(context: Context,
                                                   attrs: AttributeSet? = null,
                                                   defStyle: Int = 0) : ZoomAwareMapView(context, attrs, defStyle) {

    /** Run when the map is touched down; null for none. */
    var onDownLambda: (() -> Unit)? = null

    /** The map position at the center of the view, or null before the map is ready. */
    val center: LatLng?
        get() = map?.projection?.fromScreenLocation(Point(width / 2, height / 2))

    override fun onTouchDown() {
        onDownLambda?.invoke()
    }
}
