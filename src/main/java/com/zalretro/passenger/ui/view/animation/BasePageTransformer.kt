package com.zalretro.passenger.ui.view.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.FloatEvaluator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.util.animation.AnimatorAdapter
import fr.airweb.lestaxisbleus.R

/**
 * Hosts one inflated layout and drives it from page offsets; subclasses override the transform
 * hooks and use the evaluate/animate helpers.
 */
abstract class BasePageTransformer(private val layoutRes: Int, val offsetDistance: Int)
    : PageTransformer {

    private val floatEvaluator = FloatEvaluator()
    private val interpolator = DecelerateInterpolator(2f)

    /**
     * Flag indicating whether or not animation transition is happening
     */
    var isEnabled = false
        set(value) {
            field = value
            notifyCallback()
        }

    /**
     * Cleared once the page has moved fully out, so the next return near zero fires onPageSelected
     * exactly once.
     */
    protected var isActive = false
        private set

    var callback: StateListener? = null

    interface StateListener {

        fun onReset()

        fun onStateChanged(isEnabled: Boolean)

    }

    override fun attach(parent: View) {
        val context = parent.context
        val parentLayout = parent.findViewById<View>(R.id.animation_layout) as FrameLayout
        // Clears the container first so repeated attach calls replace the layout instead of
        // stacking copies. The cast throws if the parent lacks a FrameLayout with this id.
        parentLayout.removeAllViews()
        val root = View.inflate(context, layoutRes, null)
        parentLayout.addView(root)
        bindViews(root)
    }

    /**
     * Binds the views of the inflated layout
     */
    abstract fun bindViews(view: View)

    override fun transform(offset: Float, position: Int) {
        when {
            // Tolerances of 0.01 stand in for exactly -1 and 0, which float offsets may never hit.
            offset < -0.99 -> isActive = false
            (offset > -0.01) && !isActive -> {
                isActive = true
                if ((offset <= 0) && (position > 0)) {
                    if (offsetDistance > 0) {
                        // In this branch the page can be dispatched twice in one call: once here
                        // and again below unless a played animation is running.
                        dispatchTransform(offset, position)
                    }
                    onPageSelected()
                }
            }
        }
        // Skipped while playAnimators runs, so offset-driven values don't fight the running
        // animators.
        if (!isEnabled) dispatchTransform(offset, position)
    }

    private fun dispatchTransform(offset: Float, position: Int) {
        if (ViewUtils.isNegative(offset)) {
            transformForward(offset, position)
        } else {
            transformBackward(offset, position)
        }
    }

    /**
     * Called for a negative offset
     *
     * @param offset Current offset in the range: [-1, 0]
     * @param position Position of this page relative to the currently selected page
     */
    protected open fun transformForward(offset: Float, position: Int) = Unit

    /**
     * Called for a non-negative offset
     *
     * @param offset Current offset in the range: [1, 0]
     * @param position Position of this page relative to the currently selected page
     */
    protected open fun transformBackward(offset: Float, position: Int) = Unit

    /**
     * Called when the offset comes back to 0 after the page had moved fully out
     */
    protected open fun onPageSelected() = Unit

    //region Animation utility methods
    /**
     * @param fraction Current fraction in the range: [0, 1]
     * @param from Starting float value
     * @param to Ending float value
     */
    protected open fun evaluate(fraction: Float, from: Float, to: Float) = floatEvaluator.evaluate(fraction, from, to)

    /**
     * @param input Current fraction in the range: [0, 1]
     */
    protected open fun interpolate(input: Float): Float {
        // With factor 2 this is 1 - (1 - x)^4, e.g. 0.5 -> 0.9375.
        return interpolator.getInterpolation(input)
    }

    /**
     * Maps the offset, scaled by the multiplier, to a progress fraction
     *
     * @param offset Current position offset in the range: [1, 0] or [-1, 0]
     * @param multiplier Multiplier to change the range for
     * @return Current progression in the range: [0, 1]
     */
    protected open fun clampProgress(offset: Float, multiplier: Float): Float {
        // E.g. multiplier 2: -0.3 -> 0.4, -0.6 -> 0 (clamped), 0.25 -> 0.5, 0.7 -> 1. Negative
        // offsets reach 1 at 0; non-negative ones reach 0 at 0.
        val isNegative: Boolean = ViewUtils.isNegative(offset)
        return (if (isNegative) maxOf(offset * multiplier, -1f) else minOf(offset * multiplier, 1f))
            .let { if (isNegative) it + 1 else it }
    }

    protected open fun animateTranslationX(view: View, fraction: Float, from: Float, to: Float) {
        view.translationX = evaluate(fraction, from, to)
    }

    protected open fun animateTranslationY(view: View, fraction: Float, from: Float, to: Float) {
        view.translationY = evaluate(fraction, from, to)
    }

    protected open fun animateRotation(view: View, fraction: Float, from: Float, to: Float) {
        view.rotation = evaluate(fraction, from, to)
    }

    protected open fun animateScaleX(view: View, fraction: Float, from: Float, to: Float) {
        view.scaleX = evaluate(fraction, from, to)
    }

    protected open fun animateScaleY(view: View, fraction: Float, from: Float, to: Float) {
        view.scaleY = evaluate(fraction, from, to)
    }

    protected open fun animateAlpha(view: View, fraction: Float, from: Float, to: Float) {
        view.alpha = evaluate(fraction, from, to)
    }

    protected fun playAnimators(duration: Long, vararg items: Animator) {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(items.toList())
        animatorSet.duration = duration
        // Android also calls onAnimationEnd after a cancel, so isEnabled is reset either way. The
        // listener removes itself so a restarted set doesn't reset it twice.
        animatorSet.addListener(object : AnimatorAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                animatorSet.removeListener(this)
                isEnabled = false
            }
        })
        // Set before start so transform stops dispatching from the first frame; the setter
        // notifies the callback.
        isEnabled = true
        animatorSet.start()
    }
    //endregion

    private fun notifyCallback() {
        callback?.onStateChanged(isEnabled)
    }

}
