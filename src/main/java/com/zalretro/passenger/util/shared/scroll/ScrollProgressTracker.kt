/*
 * Reports how far a ScrollView has scrolled relative to a header's height, as a value from 0 up to
 * 1. A scroll listener is added at construction and pushes the progress to the optional callback
 * on each scroll change.
 */
package com.zalretro.passenger.util.shared.scroll

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ScrollView

class ScrollProgressTracker(
    private val scrollView: ScrollView,
    private val headerView: View,
    val listener: ((Double) -> Unit)?
) {

    init {
        scrollView.getViewTreeObserver()
            .addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
                override fun onScrollChanged() {
                    val valueListener = listener
                    // A null listener leaves scroll events without effect.
                    if (valueListener != null) {
                        valueListener(getProgress())
                    }
                }
            })
    }

    // Scroll offset as a fraction of the header height, capped at 1.
    fun getProgress(): Double {
        // For example, scrollY 150 with a 300-pixel header gives 0.5; scrollY 600 gives 2.0,
        // capped to 1.0.
        return Math.min(
            scrollView.getScrollY().toDouble() / headerView.getHeight(),
            1.0
        )
    }
}
