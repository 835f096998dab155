package com.zalretro.passenger.analytics

/**
 * The analytics session: it lasts while the app is used (activity less than 30 minutes apart), and the
 * user counts as identified once the profile has been loaded in it.
 */
object Analytics {
    private const val SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000L

    private var lastActivityTime = System.currentTimeMillis()
    private var userIdentified = false

    val instance: Analytics
        get() = this

    fun isSessionActive(): Boolean = System.currentTimeMillis() - lastActivityTime < SESSION_TIMEOUT_MILLIS

    fun isUserIdentified(): Boolean = userIdentified

    fun trackProfileLoaded() {
        userIdentified = true
        lastActivityTime = System.currentTimeMillis()
    }

    fun onConfigUpdated() {
        lastActivityTime = System.currentTimeMillis()
    }

    fun reset() {
        userIdentified = false
        lastActivityTime = System.currentTimeMillis()
    }
}
