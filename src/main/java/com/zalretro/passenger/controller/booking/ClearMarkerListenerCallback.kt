/*
 * Map-ready callback that removes any marker click listener from the map, and does nothing when
 * the map is null.
 */
package com.zalretro.passenger.controller.booking

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

internal object ClearMarkerListenerCallback : OnMapReadyCallback {
    override fun onMapReady(map: GoogleMap?) {
        map?.setOnMarkerClickListener(null)
    }
}
