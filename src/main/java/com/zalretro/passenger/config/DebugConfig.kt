package com.zalretro.passenger.config

import android.app.Activity
import android.content.pm.ApplicationInfo
import com.zalretro.common.AppHolder

/**
 * Debug switches: the debug tools are on in a debuggable build.
 */
object DebugConfig {

    /** An activity to open over the booking screen at start, for debugging; none by default. */
    val ACTIVITY_LAUNCH_ON_START: Class<out Activity>? = null

    /** The registration and sign-in screens of the new flow are used. */
    val isNewLoginEnable: Boolean = true

    @get:JvmName("debugEnabled")
    val isDebugEnabled: Boolean
        get() = isDebugEnabled()

    fun isDebugEnabled(): Boolean = (AppHolder.application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /** Alpha builds carry "alpha" in their version name. */
    fun isAlphaBuild(): Boolean = AppHolder.application.let {
        it.packageManager.getPackageInfo(it.packageName, 0).versionName?.contains("alpha") == true
    }
}
