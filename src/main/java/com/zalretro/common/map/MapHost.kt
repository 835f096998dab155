/*
 * Lets MapFragmentHandler read and replace the host's MapView, hand over the ready GoogleMap, and
 * query readiness and a context.
 */
package com.zalretro.common.map

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView

interface MapHost {

    val mapView: MapView

    fun isMapReady(): Boolean

    fun getContext2(): Context?

    fun setMapView(mapView: MapView)

    fun setMap(map: GoogleMap)
}
