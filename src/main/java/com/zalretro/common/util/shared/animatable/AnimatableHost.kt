package com.zalretro.common.util.shared.animatable

/**
 * Follows the value of an [Animatable].
 */
interface AnimatableHost {
    fun onSlide(slide: Float)
}
