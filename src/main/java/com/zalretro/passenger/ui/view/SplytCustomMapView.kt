package com.zalretro.passenger.ui.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import com.zalretro.common.map.ZoomAwareMapView
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.map.overlay.PolylineStyle
import com.zalretro.passenger.model.RoutePolylines
import com.zalretro.passenger.util.MapUtils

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

    /** Draws the route as a line of [color] over a wider border line; nothing is drawn before the map is ready. */
    fun drawRoute(points: List<LatLng>, color: Int, style: PolylineStyle): RoutePolylines {
        val googleMap = map
        val border = googleMap?.addPolyline(PolylineOptions().addAll(points).color(style.polylineBorderColour)
                .width(ViewUtils.dpToPxFloat(style.polylineBorderWidth.toFloat())))
        val line = googleMap?.addPolyline(PolylineOptions().addAll(points).color(color)
                .width(ViewUtils.dpToPxFloat(style.polylineWidth.toFloat())))
        return RoutePolylines(border, line)
    }

    fun drawRoute(encodedPath: String, color: Int, style: PolylineStyle): RoutePolylines =
            drawRoute(MapUtils.decodePolyline(encodedPath), color, style)
}
