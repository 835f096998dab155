/*
 * Wraps a runnable so it can be switched off: run delegates while the flag is still true, and
 * cancel clears it, so later runs do nothing.
 */
package com.zalretro.passenger.util.animation.cache

class CancellableRunnable(private val runnable: Runnable?) : Runnable {
    private var canceled = true

    fun cancel() {
        canceled = false
    }

    override fun run() {
        if (runnable != null && canceled) {
            runnable.run()
        }
    }
}
