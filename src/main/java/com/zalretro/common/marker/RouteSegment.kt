package com.zalretro.common.marker

import com.google.android.gms.maps.model.LatLng
import com.zalretro.common.util.ViewUtils

/**
 * An object to describe a path between locations and the time at which those locations
 * would be reached.
 */
class RouteSegment(val points: List<LatLng>, location: LatLng?, val timestamp: Long) {

    /**
     * The length includes the leg from the starting location to the first point, when a starting
     * location is given.
     */
    val length: Double

    init {
        length = computeLength(location, points)
    }

    /**
     * Computes the length of the path starting at location (if any) and going through points.
     */
    companion object LengthCalculator {
        fun computeLength(location: LatLng?, points: List<LatLng>): Double {
            // One extra slot is reserved for the optional starting location.
            val updatedPoints = ArrayList<LatLng>(points.size + 1)
            location?.let { it -> updatedPoints.add(it) }
            updatedPoints.addAll(points)
            return ViewUtils.pathLength(updatedPoints)
        }
    }
}
