/*
 * Adapts a fixed pickup or drop-off location to MarkerManager's item contract. The marker id is
 * the point type's name, the state is always UNSELECTED and setState ignores its input, so these
 * markers have no selection behaviour. createMarker combines the options from the overridable
 * createMarkerOptions hook with the bitmap from getMarkerBitmap. updateMarker moves an existing
 * marker back to the location and sets its icon again. Subclasses change the look only through
 * those two protected hooks.
 */
package com.zalretro.passenger.map.overlay

import android.graphics.Bitmap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.zalretro.common.marker.MarkerManager
import com.zalretro.common.util.drawableToBitmap
import com.zalretro.passenger.util.DrawableUtils
import fr.airweb.lestaxisbleus.R

open class PointMarker(
    private val type: PointType,
    private val location: LatLng
) : MarkerManager.MarkerItem {

    enum class PointType {
        ADDRESS_PICKUP_EN_ROUTE,
        ADDRESS_PICKUP_ON_BOARD,
        ADDRESS_DROPOFF
    }

    override fun getState(): MarkerManager.MarkerState {
        return MarkerManager.MarkerState.UNSELECTED
    }

    override fun getMarkerId(): String {
        return type.name
    }

    override fun getMarkerBaseRotation(): Float {
        return 0f
    }

    override fun setState(state: MarkerManager.MarkerState) { }

    override fun createMarker(): MarkerOptions {
        val icon = BitmapDescriptorFactory.fromBitmap(getMarkerBitmap())
        return createMarkerOptions().icon(icon).position(location)
    }

    protected open fun createMarkerOptions(): MarkerOptions {
        return MarkerOptions()
    }

    override fun updateMarker(wrapper: MarkerManager.MarkerEntry) {
        wrapper.marker.position = location
        // The icon is rebuilt on every update, so a countdown changed in a subclass shows up on
        // the next update.
        if (shouldUpdateIconOnUpdate()) {
            wrapper.marker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmap()))
        }
    }

    protected open fun getMarkerBitmap(): Bitmap? {
        // ADDRESS_PICKUP_EN_ROUTE falls to the else branch and gets the large pin.
        val drawable = when (type) {
            PointType.ADDRESS_DROPOFF -> DrawableUtils.loadDrawable(R.drawable.point_dropoff)
            PointType.ADDRESS_PICKUP_ON_BOARD -> DrawableUtils.loadDrawable(R.drawable.point_pickup)
            else -> DrawableUtils.loadDrawable(R.drawable.pin_big)
        }
        return drawable.drawableToBitmap()
    }

    private fun shouldUpdateIconOnUpdate(): Boolean {
        return true
    }
}
