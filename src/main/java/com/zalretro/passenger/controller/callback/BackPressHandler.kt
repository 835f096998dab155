/*
 * Declares one back-press hook that returns a Boolean to its caller.
 */
package com.zalretro.passenger.controller.callback

interface BackPressHandler {

    fun handleBackPress(): Boolean
}
