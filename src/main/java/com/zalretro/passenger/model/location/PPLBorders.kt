/*
 * Holds polygon borders in a GeoJSON-like shape: a list of rings, each a list of two-number
 * points. It turns the first ring into map LatLng points.
 */
package com.zalretro.passenger.model.location

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PPLBorders : Serializable {

    @SerializedName("coordinates")
    var coordinates: List<List<List<Double?>?>?>? = null
        private set

    @SerializedName("type")
    var type: String? = null
        private set

    fun getFirstPolygonBorders(): List<LatLng> {
        val coordinates = coordinates
        val polygonBorders: List<List<Double?>?>? = if (coordinates.isNullOrEmpty()) listOf() else coordinates[0]

        // Points are stored as [longitude, latitude]
        return polygonBorders?.mapNotNull { polygonPoint ->
            if (polygonPoint != null && polygonPoint.size == 2 && polygonPoint[0] != null && polygonPoint[1] != null) {
                // Points that are null, hold nulls, or do not have exactly two values are dropped.
                // Null or empty coordinates give an empty list. For example, [13.4, 52.5] becomes
                // LatLng(52.5, 13.4).
                LatLng(polygonPoint[1]!!, polygonPoint[0]!!)
            } else {
                null
            }
        } ?: listOf()
    }
}
