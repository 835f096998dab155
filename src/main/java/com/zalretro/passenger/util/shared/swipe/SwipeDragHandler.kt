/*
 * Turns vertical drag distances into the animatable's animValue, scaled by the parent's height and
 * clamped to 0..1. On release it dismisses above SWIPE_THRESHOLD, or resets and animates back to
 * 0.
 */
package com.zalretro.passenger.util.shared.swipe

import android.animation.ObjectAnimator
import android.view.View
import com.zalretro.common.util.shared.animatable.Animatable
import kotlin.math.max
import kotlin.math.min

class SwipeDragHandler(view: View, private val animatable: Animatable,
                       private val delegate: SwipeCallback) {
  /**
   * The given view must have a View parent, or this cast throws.
   */
  private val view = view.parent as View

  fun drag(dragDistance: Float) {
    // Example: parent height 1000, drag -100 (finger moving down), current value 0.1 gives 0.1 +
    // 0.1 = 0.2.
    val dragFraction = -dragDistance / view.height
    val newValue = max(0f, min(1f, dragFraction + animatable.animValue))
    animatable.animValue = newValue
  }

  fun release() {
    if (animatable.animValue > SwipeTouchListener.SWIPE_THRESHOLD) {
      delegate.onDismiss()
    } else {
      delegate.onReset()
      ObjectAnimator.ofFloat(animatable, "animValue", 0f).start()
    }
  }

  interface SwipeCallback {
    fun onReset()

    fun onDismiss()
  }
}
