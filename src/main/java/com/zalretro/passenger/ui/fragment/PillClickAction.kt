/*
 * A zero-argument function that performs a click on the given pill view, which runs that view's
 * click listener.
 */
package com.zalretro.passenger.ui.fragment

import com.zalretro.passenger.ui.view.booking.FutureRidePillView

internal class PillClickAction(private val view: FutureRidePillView) : () -> Unit {
	override fun invoke() {
		clickView()
	}

	fun clickView() {
		view.performClick()
	}
}
