/*
 * Wraps a task that run executes only while the enabled flag is set; disable clears the flag.
 */
package com.zalretro.common.util.animation.cache

class GatedRunnable: Runnable {

    private var task: Runnable? = null
    private var enabled = false

    fun disable() {
        enabled = false
    }

    override fun run() {
        if (task != null && enabled) {
            task!!.run()
        }
    }
}
