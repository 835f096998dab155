/*
 * Function object that performs a click on the wrapped view when invoked.
 */
package com.zalretro.passenger.ui.activity.matching

import android.view.View

internal class PerformClickAction(private val view: View) : () -> Unit {
    override fun invoke() {
        view.performClick()
    }
}
