/*
 * Holds four marker managers that all draw onto the same map view, each built lazily on first
 * read. JourneyPoint and PplSelection alias one overlay type, so journeyPoints2 and pplSelected2
 * keep separate collections of the same marker kind.
 */
package com.zalretro.passenger.controller.trip

import com.zalretro.common.map.ZoomAwareMapView
import com.zalretro.common.marker.MarkerManager
import com.zalretro.common.map2.PointMarker
import com.zalretro.passenger.model2.Driver
import com.zalretro.passenger.map.overlay.PointMarker as JourneyPoint
import com.zalretro.passenger.map.overlay.PointMarker as PplSelection

class MapMarkers(private val mapView: ZoomAwareMapView) {
    val ppl2: MarkerManager<PointMarker> by lazy {
        MarkerManager<PointMarker>(mapView)
    }

    val driverMarkers: MarkerManager<Driver> by lazy {
        MarkerManager<Driver>(mapView)
    }

    val journeyPoints2: MarkerManager<JourneyPoint> by lazy {
        MarkerManager<JourneyPoint>(mapView)
    }

    val pplSelected2: MarkerManager<PplSelection> by lazy {
        MarkerManager<PplSelection>(mapView)
    }
}
