package com.zalretro.passenger.util

import android.view.View
import android.widget.ScrollView

/**
 * Whether a scroll view's content is taller than the view, and scrolling it to its end.
 */
object ScrollViewHelper {

    val instance: ScrollViewHelper
        get() = this

    fun isExpandable(scrollView: ScrollView): Boolean {
        val content = scrollView.getChildAt(0) ?: return false
        return content.height > scrollView.height - scrollView.paddingTop - scrollView.paddingBottom
    }

    /** Scrolls to the end of the content (expanded) or back to its start. */
    fun setExpanded(scrollView: ScrollView, expanded: Boolean) {
        scrollView.smoothScrollTo(0, if (expanded) scrollView.getChildAt(0)?.height ?: 0 else 0)
        scrollView.fullScroll(if (expanded) View.FOCUS_DOWN else View.FOCUS_UP)
    }
}
