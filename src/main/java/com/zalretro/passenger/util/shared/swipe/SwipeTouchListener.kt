/*
 * Turns touches on the scroll view into drag and release calls. It tracks how far the raw Y moved
 * since the last event and starts dragging when the content is scrolled to the top and the finger
 * moves down. While dragging it returns true so the scroll view does not scroll, and an up or
 * cancel event releases the drag and clears its state.
 */
package com.zalretro.passenger.util.shared.swipe

import android.support.v4.widget.NestedScrollView
import android.view.MotionEvent
import android.view.View
import com.zalretro.common.util.shared.animatable.Animatable

class SwipeTouchListener(private val animatable: Animatable, private val scrollView: NestedScrollView,
                         private val delegate: SwipeDragHandler) : View.OnTouchListener {
  private var dragging = false
  private var lastIntercept = 0f
  private var downEvent: MotionEvent? = null

  override fun onTouch(v: View, event: MotionEvent): Boolean {
    val isLastEvent = event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL
    val rawY = event.rawY
    val progress = animatable.animValue
    // Positive when the finger moves up. Example: last 500, now 520 gives -20, a downward move.
    // lastIntercept is updated on every event, so the first move is measured from the down
    // position.
    val interceptDelta = lastIntercept - rawY
    lastIntercept = rawY
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        downEvent = event
      }
      // Moves before a down event is seen are ignored.
      MotionEvent.ACTION_MOVE -> if (downEvent != null) {
        // Start dragging when scrolled to the top and moving down; stop once fully reset and moving up
        dragging = if (dragging) progress != 0f || scrollView.scrollY != 0 || interceptDelta <= 0
        else scrollView.scrollY == 0 && interceptDelta < 0
        if (dragging) {
          delegate.drag(interceptDelta)
          return true
        }
      }
      else -> if (isLastEvent) {
        // Every up or cancel calls release, even when no drag took place.
        delegate.release()
        dragging = false
        downEvent = null
      }
    }
    return false
  }

  companion object {
    // Drag progress above which a release dismisses instead of resetting
    const val SWIPE_THRESHOLD = 0.2f
  }
}
