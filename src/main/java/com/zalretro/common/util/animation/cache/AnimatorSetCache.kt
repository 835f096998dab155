/*
 * Stops a cached AnimatorSet and drops its entry; null or unknown keys are ignored.
 */
package com.zalretro.common.util.animation.cache

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import com.zalretro.common.util.IntentUtils

class AnimatorSetCache: AnimationCache<AnimatorSet>() {

    @SuppressLint("NewAPI")
    override fun cancel(key: String?) {
        if (key != null && containsKey(key)) {
            val animator = get(key)
            if (animator != null) {
                // Sets are paused when IntentUtils.isKitKatOrNewer is true and cancelled
                // otherwise; the lint suppression covers the pause call.
                if (IntentUtils.isKitKatOrNewer) {
                    animator.pause()
                } else {
                    animator.cancel()
                }
                remove(key)
            }
        }
    }
}
