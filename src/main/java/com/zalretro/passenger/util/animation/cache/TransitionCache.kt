/*
 * Resets and forgets a TransitionDrawable cached under a view key.
 */
package com.zalretro.passenger.util.animation.cache

import android.graphics.drawable.TransitionDrawable

class TransitionCache : ViewKeyedCache<TransitionDrawable>() {
    override fun release(key: String?) {
        if (key != null && hasKey(key)) {
            val transition = get(key)
            if (transition != null) {
                // resetTransition puts the drawable back on its first layer, so the view shows the
                // starting state after release.
                transition.resetTransition()
                remove(key)
            }
        }
    }
}
