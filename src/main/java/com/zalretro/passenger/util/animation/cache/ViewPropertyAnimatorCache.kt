/*
 * Stops and forgets a ViewPropertyAnimator, held in a ValueHolder, under a view key.
 */
package com.zalretro.passenger.util.animation.cache

import android.view.ViewPropertyAnimator

class ViewPropertyAnimatorCache : ViewKeyedCache<ValueHolder<ViewPropertyAnimator>>() {
    override fun release(key: String?) {
        if (key != null && hasKey(key)) {
            val wrapper = get(key)
            if (wrapper != null) {
                // Clearing the listener first keeps cancel from firing the old listener's cancel
                // and end callbacks.
                wrapper.value.setListener(null)
                wrapper.value.cancel()
                remove(key)
            }
        }
    }
}
