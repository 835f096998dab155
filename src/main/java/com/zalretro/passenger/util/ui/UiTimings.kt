package com.zalretro.passenger.util.ui

/**
 * Delay between two screens of a flow, so that the first one's animation ends.
 */
object UiTimings {

    /**
     * In milliseconds: 300 ms, the same on every call.
     */
    fun getTransitionDelay(): Long = 300L
}
