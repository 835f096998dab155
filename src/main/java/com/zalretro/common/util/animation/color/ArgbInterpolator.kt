/*
 * Blends two ARGB colors by interpolating alpha, red, green and blue separately and recombining
 * them.
 */
package com.zalretro.common.util.animation.color

import android.graphics.Color
import com.zalretro.common.util.ViewUtils

class ArgbInterpolator {

    enum class ColorComponent {
        ALPHA, RED, GREEN, BLUE
    }

    /**
     * Passes both ids through ViewUtils.getColor before delegating to the two-color constructor.
     */
    constructor(startColorId: Int, endColorId: Int, resolve: Boolean): this(ViewUtils.getColor(startColorId), ViewUtils.getColor(endColorId))

    private val startColor: Int
    private val endColor: Int

    constructor(startColor: Int, endColor: Int) {
        this.startColor = startColor
        this.endColor = endColor
    }

    fun getComponent(color: Int, component: ColorComponent): Int {
        return when (component) {
            ColorComponent.ALPHA -> Color.alpha(color)
            ColorComponent.RED -> Color.red(color)
            ColorComponent.GREEN -> Color.green(color)
            ColorComponent.BLUE -> Color.blue(color)
            else -> 0
        }
    }

    /**
     * Moves linearly from the start to the end component; toInt truncates toward zero, e.g. red
     * 255 to 0 at fraction 0.5 gives 255 + (-127) = 128.
     */
    fun interpolateComponent(colorComponent: ColorComponent, fraction: Double): Int {
        val startComponent = getComponent(startColor, colorComponent)
        val endComponent = getComponent(endColor, colorComponent)
        return startComponent + ((endComponent - startComponent) * fraction).toInt()
    }

    /**
     * Fraction 0 returns the start color and 1 the end color, since each component then equals its
     * start or end value exactly.
     */
    fun interpolate(fraction: Double): Int {
        val alpha: Int = interpolateComponent(ColorComponent.ALPHA, fraction)
        val red: Int = interpolateComponent(ColorComponent.RED, fraction)
        val green: Int = interpolateComponent(ColorComponent.GREEN, fraction)
        val blue: Int = interpolateComponent(ColorComponent.BLUE, fraction)
        return Color.argb(alpha, red, green, blue)
    }
}
