/*
 * Wraps an optional Geopoint with a flag that marks a location as not freshly obtained. location
 * and latLng convert through ViewUtils on each read and assert non-null, while latitude and
 * longitude fall back to 0.0 when data is null.
 */
package com.zalretro.passenger.util.shared.location

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.model.Geopoint
import com.zalretro.common.util.ViewUtils

class CachedLocation(val data: Geopoint?, val isCached: Boolean) {

	constructor(location: Location, isCached: Boolean) : this(Geopoint(location), isCached)

	val location: Location
		get() = ViewUtils.toLocation(data)!!

	val latLng: LatLng
		get() = ViewUtils.toLatLng(data)!!

	val latitude: Double
		get() = data?.latitude ?: 0.0

	val longitude: Double
		get() = data?.longitude ?: 0.0
}
