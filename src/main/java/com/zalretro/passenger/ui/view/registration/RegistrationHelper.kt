package com.zalretro.passenger.ui.view.registration

import com.zalretro.passenger.util.AppConfig

/**
 * Clears the registration state kept between screens (the code countdown), on sign-out or a new phone.
 */
object RegistrationHelper {

    fun clear() {
        AppConfig.setResendCodeState(null)
    }
}
