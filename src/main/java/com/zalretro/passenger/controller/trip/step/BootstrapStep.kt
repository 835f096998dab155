/*
 * Template for a startup step: run() hands off to the subclass's signIn() when saved credentials
 * exist, or reports COMPLETED at once. Subclasses report their outcome to the Listener through
 * notifyStatus.
 */
package com.zalretro.passenger.controller.trip.step

import android.content.Context
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.model.PassengerSession as ApplicationState

abstract class BootstrapStep(
    val context: Context,
    private val delegate: Listener,
) {

    abstract class Listener {

        abstract fun onStatus(status: Status)
    }

    enum class Status {
        COMPLETED,
        FAILED_NETWORK_TIMEOUT,
        EPIC_FAIL,
    }

    /**
     * Fetched from ApplicationStateCache on the first isAuthenticated() call and reused after
     * that.
     */
    private val applicationState: ApplicationState by lazy {
        ApplicationStateCache.get()
    }

    fun run() {
        if (hasSavedCredentials()) {
            signIn()
        } else {
            notifyStatus(Status.COMPLETED)
        }
    }

    fun isAuthenticated(): Boolean =
        applicationState.hasAuthenicatedUser()

    protected abstract fun hasSavedCredentials(): Boolean
    protected abstract fun signIn()
    protected fun notifyStatus(status: Status) =
        delegate.onStatus(status)
}
