package com.zalretro.passenger.util.animation

import android.animation.Animator

/**
 * Leaves onAnimationEnd abstract, so every subclass must still implement it.
 */
abstract class AnimatorAdapter : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}    // intentionally left empty
    override fun onAnimationCancel(animation: Animator) {}   // intentionally left empty
    override fun onAnimationRepeat(animation: Animator) {}   // intentionally left empty
}
