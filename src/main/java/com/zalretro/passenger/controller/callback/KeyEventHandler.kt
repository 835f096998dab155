/*
 * Declares one key hook that takes an Android key code and KeyEvent and returns a Boolean.
 */
package com.zalretro.passenger.controller.callback

import android.view.KeyEvent

interface KeyEventHandler {

    fun onKey(keyCode: Int, event: KeyEvent): Boolean
}
