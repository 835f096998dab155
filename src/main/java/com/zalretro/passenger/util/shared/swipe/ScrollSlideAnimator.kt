/*
 * Animates a NestedScrollView and its first child from a slide value and from swipe gestures.
 * createAnimator records the direction and inflates the animator resource. onSlide then either
 * grows the child's top padding while opening or moves the scroll view up while closing. The swipe
 * handler reports reset or dismiss, and a dismiss turns translation off before telling the
 * delegate. Touch swipes are wired in only when the delegate reports the view as scrollable.
 */
package com.zalretro.passenger.util.shared.swipe

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.zalretro.common.util.shared.animatable.Animatable
import com.zalretro.common.util.shared.animatable.AnimatableHost
import com.zalretro.passenger.controller.callback.ActionCallback
import com.zalretro.passenger.util.animation.AnimatorAdapter

class ScrollSlideAnimator(private val context: Context,
                          private val scrollview: NestedScrollView,
                          private val delegate: Callbacks) : AnimatableHost, ActionCallback {
  /**
   * The scroll view must already have a child here; its top padding is captured once as the base
   * for every padding change.
   */
  private val contentView = scrollview.getChildAt(0)
  private val paddingTop = contentView.paddingTop
  private var opening = false
  /**
   * Read from the delegate on first use only, so later changes to its offset are not seen.
   */
  private val expectedScrollViewTopPadding by lazy(LazyThreadSafetyMode.NONE) { delegate.getPaddingOffset() }
  private var translateEnabled = true
  private val swipeHandler: SwipeDragHandler
  private val swipeListener = object : SwipeDragHandler.SwipeCallback {

    override fun onReset() {
      delegate.onReset()
    }

    override fun onDismiss() {
      translateEnabled = false
      delegate.onDismissed()
    }
  }

  companion object {
    private val accelerateInterpolator = AccelerateInterpolator(1.5f)
    private val decelerateInterpolator = DecelerateInterpolator(1.5f)
  }

  init {
    swipeHandler = SwipeDragHandler(scrollview, delegate.getAnimatable(), swipeListener)
    if (delegate.isScrollable()) {
      val swipeTouchListener = SwipeTouchListener(delegate.getAnimatable(), scrollview, swipeHandler)
      scrollview.setOnTouchListener(swipeTouchListener)
    }
  }

  fun createAnimator(open: Boolean, animResId: Int): Animator? {
    opening = open
    // A resource id of 0 gives no animator, but the direction is still recorded for onSlide.
    return if (animResId == 0) {
      null
    } else loadAnimator(open, animResId)
  }

  private fun loadAnimator(open: Boolean, animResId: Int): Animator {
    val animator = AnimatorInflater.loadAnimator(context, animResId)
    // After a closing animation the top padding becomes 0, not the original paddingTop.
    if (!open) {
      animator.addListener(object : AnimatorAdapter() {
        override fun onAnimationEnd(animator: Animator) {
          setContentPadding(0f)
        }
      })
    }
    return animator
  }

  override fun run() {
    scrollview.smoothScrollTo(0, 0)
  }

  override fun onSlide(slide: Float) {
    // Opening example: paddingTop 10, offset 200, slide 0.5 gives a factor of 0.5, and
    // AccelerateInterpolator(1.5) gives 0.5^3 = 0.125, so the padding is 10 + 25 = 35.
    if (opening) {
      applyExpandedPadding(1f - slide)
    } else if (translateEnabled) {
      translateScrollView(slide)
    }
  }

  private fun setContentPadding(position: Float) {
    // The float position is truncated toward zero by toInt.
    contentView.setPadding(contentView.paddingLeft, position.toInt(), contentView.paddingRight, contentView.paddingBottom)
  }

  private fun applyExpandedPadding(slideFactor: Float) {
    val interpolation = accelerateInterpolator.getInterpolation(slideFactor)
    val position = paddingTop + interpolation * expectedScrollViewTopPadding
    setContentPadding(position)
  }

  private fun translateScrollView(slideFactor: Float) {
    val interpolation = decelerateInterpolator.getInterpolation(slideFactor)
    // Example: offset 200, slide 0.5, and DecelerateInterpolator(1.5) gives 1 - 0.5^3 = 0.875, so
    // translationY is -175.
    scrollview.translationY = -expectedScrollViewTopPadding * interpolation
  }

  interface Callbacks {
    fun onReset()

    fun getAnimatable(): Animatable

    fun getPaddingOffset(): Float

    fun isScrollable(): Boolean

    fun onDismissed()
  }
}
