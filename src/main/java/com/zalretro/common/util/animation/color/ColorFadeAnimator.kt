/*
 * A ValueAnimator running from 0 to 1 that is also its own update listener. On every frame it
 * turns the animated fraction into a blended color and sets that color as the background of each
 * non-null target view.
 */
package com.zalretro.common.util.animation.color

import android.animation.ValueAnimator
import android.view.View

class ColorFadeAnimator(vararg views: View?): ValueAnimator(), ValueAnimator.AnimatorUpdateListener {

    private val targets: Array<out View?> = views
    private var colorInterpolator: ArgbInterpolator? = null

    init {
        setFloatValues(0f, 1f)
        addUpdateListener(this)
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val fraction = animation.animatedFraction.toDouble()
        // Until setColors is called there is no interpolator, and frames paint nothing.
        val colorSplit: Int? = colorInterpolator?.interpolate(fraction)
        if (colorSplit != null) {
            for (target: View? in targets) {
                target?.setBackgroundColor(colorSplit)
            }
        }
    }

    fun setColors(startColor: Int, endColor: Int) {
        colorInterpolator = ArgbInterpolator(startColor, endColor, true)
    }
}
