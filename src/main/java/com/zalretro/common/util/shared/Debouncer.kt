package com.zalretro.common.util.shared

import android.os.Handler
import android.os.Looper

/**
 * Calls the callback on the main thread once no debounce() call came for [delayMs], with the last argument.
 */
class Debouncer<T>(private val callback: Callback<T>, private val delayMs: Long) {

    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    @Synchronized
    fun debounce(arg: T) {
        pending?.let { handler.removeCallbacks(it) }
        val runnable = Runnable { callback.onDebounce(arg) }
        pending = runnable
        handler.postDelayed(runnable, delayMs)
    }

    interface Callback<T> {
        fun onDebounce(arg: T)
    }
}
