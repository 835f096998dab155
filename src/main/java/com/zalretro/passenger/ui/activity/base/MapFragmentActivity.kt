/*
 * Gives map-hosting activities two lookups: the AbstractMapFragment in the shared fragment
 * container and the SplytCustomMapView by its id.
 */
package com.zalretro.passenger.ui.activity.base

import android.view.View
import com.zalretro.common.ResourceIds
import com.zalretro.passenger.ui.fragment.AbstractMapFragment
import com.zalretro.passenger.ui.view.SplytCustomMapView
import fr.airweb.lestaxisbleus.R

/**
 * An activity which hosts a map
 */
abstract class MapFragmentActivity : BaseActivity() {

    fun getMapFragment(): AbstractMapFragment? {
        val fm = fragmentManager
        val fragmentId = ResourceIds.ViewIds.fragment_container
        // The as? cast yields null when the container holds no fragment or one of another type, as
        // getMapView does for a missing or different view.
        return fm.findFragmentById(fragmentId) as? AbstractMapFragment
    }

    fun getMapView(): SplytCustomMapView? {
        return findViewById<View>(R.id.map_view) as? SplytCustomMapView
    }
}
