/*
 * Provides one shared function object of type () -> Unit whose invoke does nothing.
 */
package com.zalretro.passenger.ui.fragment.booking.panel

internal object B2GClosure : () -> Unit {
    public override fun invoke() {
        // do nothing
    }
}
