/*
 * Keeps, per view, the ViewPropertyAnimator of a running fade together with a tag, so ViewFader
 * can tell a running hide from a running show and cancel either one.
 */
package com.zalretro.common.util.animation.cache

import android.view.View
import android.view.ViewPropertyAnimator

class ViewPropertyAnimatorCache: AnimationCache<CacheEntry<ViewPropertyAnimator>?>() {

    override fun cancel(key: String?) {
        if (key != null && containsKey(key)) {
            val animator = get(key)
            if (animator != null) {
                // The listener is detached before cancel so the fade's end handler doesn't run for
                // a cancelled fade.
                animator.value.setListener(null)
                animator.value.cancel()
                remove(key)
            }
        }
    }

    // True when the view's pending animation was registered under the given id.
    fun isAnimating(view: View?, id: String): Boolean {
        if (view != null && containsKey(keyFor(view))) {
            val entry = get(keyFor(view))
            if (entry != null) {
                return entry.id == id
            }
        }
        return false
    }

    fun setAnimator(view: View?, id: String, animator: ViewPropertyAnimator?) {
        putAnimator(keyFor(view), id, animator)
    }

    fun putAnimator(key: String?, id: String, animator: ViewPropertyAnimator?) {
        // A null animator or key stores nothing; otherwise any earlier entry under the same key is
        // replaced.
        if (animator != null && key != null) {
            this.entries[key] = CacheEntry(id, animator)
        }
    }
}
