/*
 * Startup step that signs in with a mail and password stored in the private "MainActivity"
 * preferences. If the session already has an authenticated user, no request is sent.
 */
package com.zalretro.passenger.controller.trip.step

import android.content.Context
import android.content.SharedPreferences
import com.zalretro.passenger.controller.network.signin.SignInRequest
import com.zalretro.passenger.controller.signin.SignInController

class SignInStep(context: Context, delegate: BootstrapStep.Listener) :
    BootstrapStep(context, delegate) {

    private val prefsName = "MainActivity"
    private val userMailKey = "User_mail"
    private val userPasswordKey = "User_password"

    private val prefs: SharedPreferences =
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    override fun hasSavedCredentials(): Boolean =
        prefs.contains(userMailKey) && prefs.contains(userPasswordKey)

    override fun signIn() {
        val user = prefs.getString(userMailKey, "")
        val pass = prefs.getString(userPasswordKey, "")

        // Every path ends in finishSignIn, so the listener is told exactly once per signIn() call,
        // either directly or from the request callback.
        if (!isAuthenticated()) {
            SignInController(context, object : SignInRequest.Listener() {
                override fun onSuccess(data: SignInRequest.ResponseData?) {
                    finishSignIn(Status.COMPLETED)
                }

                // Only a request timeout is reported as a failure. Any other network error becomes
                // COMPLETED, which also wipes the saved credentials.
                override fun onFailure(exception: com.zalretro.network.exception.NetworkException?): Boolean {
                    finishSignIn(
                        if (exception is com.zalretro.network.exception.RequestTimeoutException) Status.FAILED_NETWORK_TIMEOUT
                        else Status.COMPLETED
                    )
                    return true // handled
                }
            }).signIn(user, pass)
        } else {
            finishSignIn(Status.COMPLETED)
        }
    }

    /**
     * A COMPLETED outcome clears the stored credentials before the listener hears of it, so the
     * next run() finds none and skips sign-in.
     */
    private fun finishSignIn(status: Status) {
        if (status == Status.COMPLETED) {
            clearCredentials()
        }
        notifyStatus(status)
    }

    private fun clearCredentials() {
        // clear() removes every entry in this preferences file, not just the two credential keys,
        // and apply() writes them out asynchronously.
        prefs.edit().clear().apply()
    }
}
