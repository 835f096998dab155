/*
 * Stops and forgets an AnimatorSet cached under a view key: release looks the set up, halts it,
 * then drops the entry, so a later lookup by that key finds nothing.
 */
package com.zalretro.passenger.util.animation.cache

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import com.zalretro.common.util.IntentUtils

class AnimatorSetCache : ViewKeyedCache<AnimatorSet>() {
    @SuppressLint("NewAPI")
    override fun release(key: String?) {
        if (key != null && hasKey(key)) {
            val animatorSet = get(key)
            if (animatorSet != null) {
                // AnimatorSet.pause exists from KitKat on, so older releases can only cancel the
                // set.
                if (IntentUtils.isKitKatOrNewer) {
                    animatorSet.pause()
                } else {
                    animatorSet.cancel()
                }
                remove(key)
            }
        }
    }
}
