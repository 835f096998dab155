package com.zalretro.common.marker

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng

/**
 * For a marker, we need the ability to animate it between points.
 */
interface MarkerAnimation {
    /**
     * @return the MarkerManager.MarkerItem for which this animation is acting upon.
     */
    val item: MarkerManager.MarkerItem?

    fun setIcon(icon: BitmapDescriptor)

    /**
     * Change the anchor of the icon. Useful for when presenting an icon in a different
     * state and we need it to still be aligned the same as in its other state.
     */
    fun setAnchor(anchorU: Float, anchorV: Float)

    /**
     * Queue the given path points for animation. Updates older than the last accepted
     * timestamp are ignored. When trimPath is set and the first point of the path is at
     * least trimDistance away from the last known position, the pending animations are
     * dropped and the marker jumps to the new path.
     */
    fun animateTo(
        currentLocation: LatLng,
        timestamp: Long,
        trimPath: Boolean,
        trimDistance: Double,
        points: List<LatLng>,
        animationDuration: Long,
    )

    /**
     * Pause the animation. The running animation step is cancelled.
     */
    fun pause()

    /**
     * Resume an animation.
     */
    fun resume()

    /**
     * Stop the animation of the marker and drop all pending points.
     */
    fun cancel()
}
