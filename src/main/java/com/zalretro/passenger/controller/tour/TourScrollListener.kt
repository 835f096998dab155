/*
 * Turns horizontal scroll events into a page position, a fractional offset and a direction. After
 * each scroll these are passed to the optional PageChangeCallback, using the first attached child
 * as the reference page.
 */
package com.zalretro.passenger.controller.tour

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Tracks scrolling for animations corresponding to offset.
 *
 */
open class TourScrollListener(private val callback: PageChangeCallback?) :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Any dx of zero or more counts as direction 1.
        notifyPage(recyclerView, if (dx < 0) -1 else 1)
    }

    private fun notifyPage(recyclerView: RecyclerView?, direction: Int) {
        if (recyclerView != null && recyclerView.childCount > 0) {
            val view: View = recyclerView.getChildAt(0)
            val width: Int = view.width
            val position: Int = recyclerView.getChildAdapterPosition(view)

            // Calculate offset.
            val positionOffset: Float = Math.abs(view.left) / width.toFloat()
            // Whole widths scrolled past move the position on, and the remainder becomes the
            // offset. For example, a first child at position 2 with left -150 and width 400 gives
            // 0.375, so page 2 at 0.375; a left of -500 would give page 3 at 0.25.
            val adjustedPosition: Int = positionOffset.toInt() + position
            val adjustedOffset: Float = positionOffset - positionOffset.toInt()

            // Notify the callback.
            if (callback != null) {
                callback.onPageChanged(adjustedPosition, adjustedOffset, direction)
            }
        }
    }

    interface PageChangeCallback {
        fun onPageChanged(position: Int, offset: Float, direction: Int)
    }
}
