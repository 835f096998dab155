/*
 * Adapts a Destination to the marker manager's item contract, building map MarkerOptions at the
 * destination's point. Icons come from resource ids on AppHolder, where -1 means no resource. The
 * manager keeps the selection state in this object through setState; updateMarker then swaps
 * between the big icon when selected and the exit icon when unselected.
 */
package com.zalretro.common.map2

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.zalretro.common.AppHolder as App
import com.zalretro.common.marker.MarkerManager
import com.zalretro.common.util.ViewUtils

class PointMarker(val destination: Destination) : MarkerManager.MarkerItem {

    private var currentState: MarkerManager.MarkerState = MarkerManager.MarkerState.UNSELECTED

    override fun getMarkerId(): String {
        // Destination does not override hashCode, so the id is identity-based: two destinations
        // with equal fields still get different marker ids.
        return destination.hashCode().toString()
    }

    override fun getMarkerBaseRotation(): Float {
        return 0.0f
    }

    override fun getState(): MarkerManager.MarkerState = currentState

    override fun setState(state: MarkerManager.MarkerState) {
        currentState = state
    }

    override fun createMarker(): MarkerOptions {
        val       mo     = MarkerOptions()
                  mo.draggable(false)
                  mo.anchor(0.5f, 0.5f)
                  mo.zIndex(0f)
        // Throws if the point cannot be converted, since the result is forced non-null.
        val       latlng = ViewUtils.toLatLng(destination.point)!!
                  mo.position(latlng)

        // -1 means no icon resource is set
        if (App.pplPointExit != -1) {
            mo.icon(createBitmap(App.pplPointExit))
        }

        return mo
    }

    override fun updateMarker(wrapper: MarkerManager.MarkerEntry) {
        // Icons change only when both resources are set; otherwise the marker keeps whatever icon
        // it already has.
        if (App.pplPointExit != -1 && App.pplPointBig != -1) {
            when (currentState) {
                MarkerManager.MarkerState.SELECTED -> wrapper.animator.setIcon(createBitmap(App.pplPointBig))
                MarkerManager.MarkerState.UNSELECTED -> wrapper.animator.setIcon(createBitmap(App.pplPointExit))
                else -> { }
            }

            // Set again after the icon swap so the new bitmap stays centred on the position.
            wrapper.animator.setAnchor(0.5f, 0.5f)
        }
    }

    private fun createBitmap(i1: Int): BitmapDescriptor = BitmapDescriptorFactory.fromResource(i1)
}
