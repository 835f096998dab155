/*
 * A singleton zero-argument function that does nothing when invoked.
 */
package com.zalretro.passenger.ui.fragment

internal object NoOpAction : () -> Unit {
	override fun invoke() {
		doNothing()
	}

	fun doNothing() {
		// noop
	}
}
