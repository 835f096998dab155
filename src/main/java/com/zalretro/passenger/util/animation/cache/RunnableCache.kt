/*
 * Cancels and forgets the CancellableRunnable stored under a key, so anything that still calls its
 * run afterwards gets no effect.
 */
package com.zalretro.passenger.util.animation.cache

class RunnableCache : ViewKeyedCache<CancellableRunnable>() {
    override fun release(key: String?) {
        if (key != null && hasKey(key)) {
            val runnable = get(key)
            if (runnable != null) {
                runnable.cancel()
                remove(key)
            }
        }
    }
}
