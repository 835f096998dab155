package com.zalretro.common.marker

import com.google.android.gms.maps.model.LatLng

/**
 * We'd like to know when the path on a given marker changes.
 */
interface PathListener {
    /**
     * When set on MarkerManager, new markers get a PolylineMarkerAnimator instead.
     */
    fun onPathChanged(points: List<LatLng>)
}
