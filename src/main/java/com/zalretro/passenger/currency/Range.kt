package com.zalretro.passenger.currency

import java.io.Serializable

/**
 * Serializable pair of bounds in which null arguments become zero.
 */
class Range(lower: Int? = 0, upper: Int? = 0) : Serializable {
    val lower: Int = lower ?: 0
    val upper: Int = upper ?: 0
}
