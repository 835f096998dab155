/*
 * Singleton () -> Unit callback whose invoke does nothing, for places needing an action.
 */
package com.zalretro.passenger.ui.fragment.payment

object NoOpAction : () -> Unit {
    override fun invoke() {

    }
}
