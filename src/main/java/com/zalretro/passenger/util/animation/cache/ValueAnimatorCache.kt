/*
 * Cancels and forgets a ValueAnimator cached under a view key; null keys and keys not stored are
 * ignored.
 */
package com.zalretro.passenger.util.animation.cache

import android.animation.ValueAnimator

class ValueAnimatorCache : ViewKeyedCache<ValueAnimator>() {
    override fun release(key: String?) {
        if (key != null && hasKey(key)) {
            val valueAnimator = get(key)
            if (valueAnimator != null) {
                // Cancel stops the animator where it is and notifies its listeners.
                valueAnimator.cancel()
                remove(key)
            }
        }
    }
}
