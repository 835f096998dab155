package com.zalretro.passenger.controller.adapter

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalretro.common.util.ViewUtils

/**
 * Gives the last item a top offset equal to the free height, so it sits at the bottom when the
 * content is shorter than the list.
 */
class BottomPaddingDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemCount: Int = state.itemCount
        if (isLastItem(parent, view, itemCount)) {
            outRect.set(0, computeHeaderHeight(parent, view, itemCount), 0, 0)
        }
    }

    /**
     * Compute the height of the bottom padding
     *
     * @param parent the RecyclerView
     * @param footerView the footer
     * @param itemCount item count in the RecyclerView
     * @return free height left above the footer view, never negative
     */
    private fun computeHeaderHeight(parent: RecyclerView, footerView: View, itemCount: Int): Int {
        val headerHeight: Int = parent.height - computeOccupiedHeight(parent, footerView, itemCount)
        return if (headerHeight < 0) 0 else headerHeight
    }

    // Heights of the visible children before the last one, plus the measured footer
    private fun computeOccupiedHeight(parent: RecyclerView, footerView: View, itemCount: Int): Int {
        // Only children already laid out count. The min keeps the sum within the adapter's item
        // count.
        val actualItemCount: Int = Math.min(parent.childCount, itemCount)
        val index: Int = 0
        // Excludes the last child, the footer. Example: children of 100 and 100 give 200; a footer
        // measuring 80 makes 280; a parent of 600 gives an offset of 320.
        val cur: Int = (index until actualItemCount-1).map { parent.getChildAt(it).height }.sum()
        // The footer may not be laid out yet, so it is measured unconstrained first.
        ViewUtils.measureUnspecified(footerView)
        return cur + footerView.measuredHeight
    }

    private fun isLastItem(parent: RecyclerView, view: View, itemCount: Int): Boolean {
        val position: Int = parent.getChildAdapterPosition(view)
        return position == itemCount - 1
    }
}
