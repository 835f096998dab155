package com.zalretro.common.util.shared.animatable

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A FrameLayout whose animated value is passed on to its [animatableHost].
 */
class AnimatableFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), Animatable {

    var animatableHost: AnimatableHost? = null

    override var animValue: Float = 0f
        set(value) {
            field = value
            animatableHost?.onSlide(value)
        }
}
