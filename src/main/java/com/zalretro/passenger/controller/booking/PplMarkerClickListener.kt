/*
 * Marker click listener that posts the tapped marker's position as a GeopointReceived event on the
 * default EventBus.
 */
package com.zalretro.passenger.controller.booking

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.zalretro.passenger.ride.events.RideEvents
import de.greenrobot.event.EventBus

internal object PplMarkerClickListener : GoogleMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker): Boolean {
        EventBus.getDefault().post(RideEvents.GeopointReceived(marker.position))
        // Returning false keeps the map's default click behaviour, so the camera still moves to
        // the marker and its info window opens.
        return false
    }
}
