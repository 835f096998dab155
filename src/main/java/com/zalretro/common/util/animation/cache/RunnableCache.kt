/*
 * Cancelling disables the stored GatedRunnable, so any later run call skips its task, and removes
 * the entry.
 */
package com.zalretro.common.util.animation.cache

class RunnableCache: AnimationCache<GatedRunnable>() {

    override fun cancel(key: String?) {
        if (key != null && containsKey(key)) {
            val gatedRunnable = get(key)
            if (gatedRunnable != null) {
                gatedRunnable.disable()
                remove(key)
            }
        }
    }
}
