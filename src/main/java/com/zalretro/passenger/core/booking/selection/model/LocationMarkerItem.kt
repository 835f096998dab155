package com.zalretro.passenger.core.booking.selection.model

import com.google.android.gms.maps.model.LatLng
import com.zalretro.passenger.map.overlay.PointMarker

/**
 * The pickup pin at a chosen location.
 */
class LocationMarkerItem(location: LatLng) : PointMarker(PointType.ADDRESS_PICKUP_EN_ROUTE, location)
