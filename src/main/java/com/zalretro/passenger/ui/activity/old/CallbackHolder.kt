/*
 * Lets a holder be given, or cleared with null, an OldRegistrationActivity.RegistrationCallback.
 */
package com.zalretro.passenger.ui.activity.old

interface CallbackHolder {
    fun setCallback(callback: OldRegistrationActivity.RegistrationCallback?)
}
