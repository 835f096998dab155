/*
 * Cancelling stops the stored ValueAnimator and removes its entry; a null key or one not in the
 * cache does nothing.
 */
package com.zalretro.common.util.animation.cache

import android.animation.ValueAnimator

class ValueAnimatorCache: AnimationCache<ValueAnimator>() {

    override fun cancel(key: String?) {
        if (key != null && containsKey(key)) {
            val animator = get(key)
            if (animator != null) {
                animator.cancel()
                remove(key)
            }
        }
    }
}
