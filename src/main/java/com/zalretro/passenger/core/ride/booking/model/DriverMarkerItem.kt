package com.zalretro.passenger.core.ride.booking.model

import com.google.android.gms.maps.model.LatLng
import com.zalretro.passenger.map.overlay.CountdownPointMarker
import com.zalretro.passenger.map.overlay.PointMarker

/**
 * The pickup pin showing in how many minutes the nearest driver can be there.
 */
class DriverMarkerItem(location: LatLng, etaMinutes: Int) :
    CountdownPointMarker(PointMarker.PointType.ADDRESS_PICKUP_EN_ROUTE, location) {

    init {
        setCountdown(etaMinutes)
    }
}
