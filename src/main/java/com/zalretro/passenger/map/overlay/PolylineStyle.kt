/*
 * Line width and border presets for route polylines; NORMAL is wider than THIN.
 */
package com.zalretro.passenger.map.overlay

enum class PolylineStyle(
    val polylineBorderColour: Int,
    val polylineBorderWidth: Int,
    val polylineWidth: Int) {

    NORMAL(-1, 8, 5),
    THIN(-1, 5, 3)
}
