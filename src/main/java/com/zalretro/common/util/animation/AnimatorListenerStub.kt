/*
 * Gives empty start, cancel and repeat callbacks so subclasses only need to implement
 * onAnimationEnd.
 */
package com.zalretro.common.util.animation

import android.animation.Animator

abstract class AnimatorListenerStub: Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
