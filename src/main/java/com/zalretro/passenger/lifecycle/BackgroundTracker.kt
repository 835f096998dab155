package com.zalretro.passenger.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.zalretro.common.AppHolder
import java.lang.ref.WeakReference

/**
 * Follows the app's activities: the app is in the foreground while one of them is started, and the last
 * resumed one is the current activity. Listeners hear when the app comes to or leaves the foreground.
 */
class BackgroundTracker(application: Application = AppHolder.application) : Application.ActivityLifecycleCallbacks {

    interface BackgroundListener {
        fun onForegroundChanged(isForeground: Boolean)
    }

    private val listeners = ArrayList<BackgroundListener>()
    private var startedCount = 0
    private var currentActivity: WeakReference<Activity>? = null

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun addListener(listener: BackgroundListener) {
        listeners.add(listener)
    }

    /** Whether one of the app's activities is started (the app is in front), the meaning both callers give it. */
    fun isInBackground(): Boolean = startedCount > 0

    fun getCurrentActivity(): Activity? = currentActivity?.get()

    override fun onActivityStarted(activity: Activity) {
        if (startedCount++ == 0) {
            listeners.toList().forEach { it.onForegroundChanged(true) }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0 && --startedCount == 0) {
            listeners.toList().forEach { it.onForegroundChanged(false) }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity?.get() === activity) {
            currentActivity = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
