/*
 * Holds an optional width and height; dimensionString gives "WxH", leaving a null side blank, or
 * an empty string when both are null.
 */
package com.zalretro.passenger.model

class Dimensions(
    val width: Int?,
    val height : Int?
) {
    constructor(size : Int?) : this(size, size)

    val dimensionString : String
        get() = if (width == null && height == null) {
            ""
        } else {
            String.format("%sx%s", width ?: "", height ?: "")
        }
}
