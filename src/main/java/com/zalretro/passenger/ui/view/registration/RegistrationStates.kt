package com.zalretro.passenger.ui.view.registration

/**
 * Registration state kept across screens and restarts.
 */
object RegistrationStates {

    /** The verification code countdown: its state and when its wait ends (stored as JSON in the preferences). */
    class ResendState(var state: CodeStateWatcher.State? = null, var endTime: Long = 0L)
}
