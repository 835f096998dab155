/*
 * Screens read these fixed timings, and the view helpers use them. hide, fadeIn and fadeOut
 * animate alpha over duration, and the hiding ones set the view GONE only once the fade ends.
 * animateValue runs an Int animator over animationDuration. Defaults.startAnimator first clears
 * any animation on the view, then sets up and starts the given animator.
 */
package com.zalretro.passenger.util.animation

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.View

/**
 * The UI timings (milliseconds) of the screens, with the small view animations built on them.
 * Not the preferences `util.AppConfig`.
 */
object AppConfig {

    val animationDuration: Long = 300L
    /**
     * Length of hide, fadeIn and fadeOut: 200 ms.
     */
    val duration: Long = 200L
    val slideDelay: Long = 150L
    val hideDelay: Long = 500L
    val updateDelay: Long = 300L

    fun animationDelay(): Long = 250L

    fun defaultDelay(): Long = 1000L

    fun refreshInterval(): Long = 1000L

    fun getAutoDismissDelay(): Long = 3000L

    fun getOfferOutcomeDelay(): Long = 1500L

    fun cancelRequestDelay(): Long = 500L

    fun markerSelectionDelay(): Long = 300L

    fun pinAnimationDuration(): Long = 200L

    fun pinHideDelay(): Long = 2000L

    fun hide(view: View) {
        // The view keeps its layout space until the fade ends, and its alpha stays 0 afterwards,
        // so showing it again needs the alpha reset that fadeIn does.
        view.animate().alpha(0f).setDuration(duration).withEndAction { view.visibility = View.GONE }.start()
    }

    fun fadeIn(view: View?) {
        view ?: return
        // Alpha goes to 0 before the view becomes visible, so the view never appears at full
        // opacity before the fade starts.
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(duration).start()
    }

    fun fadeOut(view: View?) {
        view?.animate()?.alpha(0f)?.setDuration(duration)?.withEndAction { view.visibility = View.GONE }?.start()
    }

    fun setBackground(view: View?, drawableRes: Int) {
        view?.setBackgroundResource(drawableRes)
    }

    fun animateValue(from: Int, to: Int, listener: ValueAnimator.AnimatorUpdateListener, tag: String): ValueAnimator =
        ValueAnimator.ofInt(from, to).apply {
            // Inside apply this is the animator's own duration, set from the object's 300 ms.
            duration = animationDuration
            addUpdateListener(listener)
            start()
        }

    /** Timings of the cards, dropdowns and dialogs. */
    object Defaults {
        val animationStartDelay: Long = 100L
        val slideInDuration: Long = 600L
        val slideInDelay: Long = 200L
        val revealDuration: Long = 300L
        val revealDelay: Long = 450L

        fun animationDuration(): Long = 300L

        fun defaultDuration(): Long = 300L

        fun getResetDelay(): Long = 1000L

        fun voteCloseDelay(): Long = 1500L

        fun dismissDelay(): Long = 200L

        fun manyItemsDuration(): Long = 400L

        fun fewItemsDuration(): Long = 250L

        fun elevationDuration(): Long = 150L

        fun pillAnimationDuration(): Long = 300L

        fun pillEntranceDuration(): Long = 500L

        fun pillEntranceDelay(): Long = 1000L

        fun translationDuration(): Long = 600L

        fun startDelay(): Long = 200L

        fun buttonsDuration(): Long = 400L

        fun fadeDuration(): Long = 300L

        fun locationDuration(): Long = 400L

        fun startAnimator(view: View, animator: Animator, duration: Long, interpolator: TimeInterpolator, listener: AnimatorAdapter?) {
            // Stops any running property or view animation first, so the new animator does not
            // compete with an old one over the same properties.
            cancelAnimation(view)
            animator.duration = duration
            animator.interpolator = interpolator
            listener?.let { animator.addListener(it) }
            animator.start()
        }

        fun cancelAnimation(view: View?) {
            // A canceled ViewPropertyAnimator does not run its withEndAction, so a hide or fadeOut
            // cut short leaves the view visible at partial alpha.
            view?.animate()?.cancel()
            view?.clearAnimation()
        }

        fun setBackgroundColor(view: View, color: Int) {
            view.setBackgroundColor(color)
        }
    }
}
