package com.zalretro.passenger.ui.view.matching.action

internal object NoOpAction : () -> Unit {
    override fun invoke() {

    }
}
