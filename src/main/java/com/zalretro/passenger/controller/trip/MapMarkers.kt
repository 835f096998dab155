package com.zalretro.passenger.controller.trip

import com.zalretro.common.map.ZoomAwareMapView
import com.zalretro.common.marker.MarkerManager
import com.zalretro.common.model.marker.PointMarker
import com.zalretro.passenger.model2.Driver
import com.zalretro.passenger.model.model.journey.JourneyPoint
import com.zalretro.passenger.model.ride.booking.state.PplSelection

class MapMarkers(private val mapView: ZoomAwareMapView) {
    val ppl: MarkerManager<PointMarker> by lazy {
        MarkerManager<PointMarker>(mapView)
    }

    val driver: MarkerManager<Driver> by lazy {
        MarkerManager<Driver>(mapView)
    }

    val journeyPoints: MarkerManager<JourneyPoint> by lazy {
        MarkerManager<JourneyPoint>(mapView)
    }

    val pplSelected: MarkerManager<PplSelection> by lazy {
        MarkerManager<PplSelection>(mapView)
    }
}
