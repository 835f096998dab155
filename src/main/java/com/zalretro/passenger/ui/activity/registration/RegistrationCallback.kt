/*
 * Declares one hook through which an implementer receives a RegistrationActivity.EmailProvider,
 * which may be null.
 */
package com.zalretro.passenger.ui.activity.registration

interface RegistrationCallback {

    fun setCallback(provider: RegistrationActivity.EmailProvider?)
}
