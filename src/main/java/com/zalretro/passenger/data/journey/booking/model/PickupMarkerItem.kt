package com.zalretro.passenger.data.journey.booking.model

import com.google.android.gms.maps.model.LatLng
import com.zalretro.passenger.map.overlay.PointMarker

/**
 * The pin of the pickup point selected among the PPL places.
 */
class PickupMarkerItem(pickup: LatLng) : PointMarker(PointType.ADDRESS_PICKUP_EN_ROUTE, pickup)
