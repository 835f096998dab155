/*
 * Fades views in and out with ViewPropertyAnimator and records each running fade in animatorCache
 * under a "hide" or "show" tag, keyed by the view. A fade call first checks that the view is not
 * already settled at the target visibility and that the same fade is not already running. It then
 * cancels whatever fade is pending, registers the new animator and starts it. The end listeners
 * remove the cache entry, so an entry marks a fade that has neither finished nor been cancelled,
 * and they forward the end event to the caller's listener.
 */
package com.zalretro.common.util.animation

import android.animation.Animator
import android.view.View
import android.view.ViewPropertyAnimator
import com.zalretro.common.util.animation.cache.AnimatorSetCache
import com.zalretro.common.util.animation.cache.RunnableCache
import com.zalretro.common.util.animation.cache.TransitionCache
import com.zalretro.common.util.animation.cache.ValueAnimatorCache
import com.zalretro.common.util.animation.cache.ViewPropertyAnimatorCache

object ViewFader {

    /**
     * Applies the requested final visibility only once alpha reaches 0, so the view stays laid out
     * and drawn while it fades.
     */
    private class FadeOutListener: AnimatorListenerStub {
        private val view: View
        private val visibility: Int
        private val listener: AnimatorListenerStub?

        internal constructor(view: View, visibility: Int, listener: AnimatorListenerStub?) {
            this.view = view
            this.visibility = visibility
            this.listener = listener
        }

        override fun onAnimationEnd(animator: Animator) {
            // A listener set on the view's animator stays attached for later animations, so it is
            // cleared here to keep it from firing at the end of the next animation on this view.
            view.animate().setListener(null)
            // Dropping the entry lets isAtVisibility report the view as settled and lets a new
            // fade of either kind start.
            animatorCache.removeView(view)
            view.visibility = visibility
            listener?.onAnimationEnd(animator)
        }
    }

    /**
     * Only clears the cache entry and forwards the end, because fadeIn has already made the view
     * visible before starting.
     */
    private class FadeInListener: AnimatorListenerStub {
        private val view: View
        private val listener: AnimatorListenerStub?

        internal constructor(view: View, listener: AnimatorListenerStub?) {
            this.view = view
            this.listener = listener
        }

        override fun onAnimationEnd(animator: Animator) {
            animatorCache.removeView(view)
            listener?.onAnimationEnd(animator)
        }
    }

    private val drawableCache = TransitionCache()
    /**
     * Shared by both fade directions: one entry per view, holding the animator and the tag of the
     * fade that started it.
     */
    val animatorCache = ViewPropertyAnimatorCache()
    private val animatorSetCache = AnimatorSetCache()
    private val valueAnimatorCache = ValueAnimatorCache()
    private val runnableCache = RunnableCache()

    private val hideTag = "hide"
    private val showTag = "show"
    private const val fastDuration = 30L
    private const val quickDuration = 60L
    private const val mediumDuration = 100L
    private const val normalDuration = 300L
    private const val slowDuration = 400L
    val fadeInDuration = 500L
    private const val pauseDuration = 750L
    val longDuration = 1000L
    private const val extraLongDuration = 2500L
    private const val shortDuration = 150L

    /**
     * Used for every fade in both directions; a fade-out from alpha 1 takes 200 ms, and one
     * started at alpha 0.5 also takes 200 ms, moving at half the rate.
     */
    private var fadeDuration = 200L
    private const val transitionDuration = 300L
    private const val maxDelay = 500
    private const val maxAngle = 180

    // True when the view already has the given visibility and no fade is pending on it.
    private fun isAtVisibility(view: View?, visibility: Int): Boolean {
        // A null view yields false because null never equals an Int.
        return view?.visibility == visibility && !animatorCache.hasView(view)
    }

    /**
     * Shared by fadeOut and fadeOutGone; visibility is the value the view gets once alpha reaches
     * 0.
     */
    private fun animateOut(view: View?, visibility: Int, listener: AnimatorListenerStub?) {
        if(view != null) {
            // Skipped when the view is already hidden with no fade pending, or when a hide is
            // already running, so repeated calls don't restart it. A running show falls through
            // and is cancelled, and the hide then starts from the alpha the show had reached, e.g.
            // 0.6 down to 0.
            if (!isAtVisibility(view, visibility) && !animatorCache.isAnimating(view, hideTag)) {
                // cancel removes the listener before cancelling, so the interrupted fade's end
                // handler does not run and cannot remove the entry stored next.
                animatorCache.cancelView(view)
                val animator: ViewPropertyAnimator = view.animate()
                // Registered before start so isAnimating sees the hide tag for the whole run.
                animatorCache.setAnimator(view, hideTag, animator)
                animator
                    .setDuration(fadeDuration)
                    .alpha(0f)
                    .setListener(FadeOutListener(view, visibility, listener))
                    .start()
            }
        }
    }

    fun fadeOut(view: View?, listener: AnimatorListenerStub?) {
        animateOut(view, View.INVISIBLE, listener)
    }

    fun fadeOutGone(view: View?, listener: AnimatorListenerStub?) {
        animateOut(view, View.GONE, listener)
    }

    fun fadeIn(view: View?, listener: AnimatorListenerStub?) {
        if (view != null && !isAtVisibility(view, View.VISIBLE) && !animatorCache.isAnimating(view, showTag)) {
            animatorCache.cancelView(view)
            val animator: ViewPropertyAnimator = view.animate()
            animatorCache.setAnimator(view, showTag, animator)
            // Alpha goes to 0 before the view is made visible so it never appears at full opacity
            // first; a fade-out cut off partway also restarts from 0 here rather than from its
            // current alpha.
            view.alpha = 0f
            view.visibility = View.VISIBLE
            animator
                .setDuration(fadeDuration)
                .alpha(1f)
                .setListener(FadeInListener(view, listener))
                .start()
        }
    }

    /**
     * Cancels any pending fade without running its listener, so neither a fade-out's visibility
     * change nor the caller's end callback happens; the entry is removed, so later fades see a
     * settled view.
     */
    fun showImmediately(view: View?) {
        if (view != null) {
            animatorCache.cancelView(view)
            view.alpha = 1f
            view.visibility = View.VISIBLE
        }
    }
}
