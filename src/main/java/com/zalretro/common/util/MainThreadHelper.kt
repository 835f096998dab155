/*
 * Runs or schedules work on the main thread through one Handler, which is bound to the main looper
 * when the object is first used. runOnMainThread executes the task at once if the caller is
 * already on the main thread, and otherwise posts it. The delayed and remove methods all work on
 * that same handler's queue.
 */
package com.zalretro.common.util

import android.os.Handler
import android.os.Looper

object MainThreadHelper {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun isOnMainThread(): Boolean {
        return mainHandler.looper.thread == Thread.currentThread()
    }

    fun runOnMainThread(task: () -> Unit) {
        if (isOnMainThread()) {
            task()
        } else {
            postToMainThread(task)
        }
    }

    fun postToMainThread(runnable: () -> Unit) {
        mainHandler.post(runnable)
    }

    /**
     * The lambda is converted to a new Runnable at each call, so removeCallbacks cannot cancel it;
     * use the Runnable overload when a post must be cancellable.
     */
    fun postDelayed(delayMillis: Long, runnable: () -> Unit) {
        mainHandler.postDelayed(runnable, delayMillis)
    }

    fun postDelayed(delayMillis: Long, runnable: Runnable) {
        mainHandler.postDelayed(runnable, delayMillis)
    }

    fun removeCallbacks(runnable: Runnable) {
        mainHandler.removeCallbacks(runnable)
    }

}
