/*
 * Declares a single callback with no arguments and no return value.
 */
package com.zalretro.passenger.controller.callback

interface ActionCallback {

    fun run()
}
