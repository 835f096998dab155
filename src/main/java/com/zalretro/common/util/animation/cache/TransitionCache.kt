/*
 * Cancelling resets the stored TransitionDrawable back to its first layer and removes the entry;
 * null or unknown keys leave the cache unchanged.
 */
package com.zalretro.common.util.animation.cache

import android.graphics.drawable.TransitionDrawable

class TransitionCache: AnimationCache<TransitionDrawable>() {

    override fun cancel(key: String?) {
        if (key != null && containsKey(key)) {
            val transitionDrawable = get(key)
            if (transitionDrawable != null) {
                transitionDrawable.resetTransition()
                remove(key)
            }
        }
    }
}
