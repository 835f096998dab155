package com.zalretro.common.util

import com.google.android.gms.maps.model.LatLng

/**
 * Where the map looks when there is no location to show yet.
 */
object MapDefaults {

    /**
     * The centre of Paris, where the taxis run.
     */
    fun defaultLocation(): LatLng = LatLng(48.8566, 2.3522)
}
