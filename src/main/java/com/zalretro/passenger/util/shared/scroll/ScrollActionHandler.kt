/*
 * Drives a single TextView that acts as a "more" button under a ScrollView, switching its label
 * between MORE and ACTION. Fragment lifecycle callbacks register the scroll and click listeners,
 * and the stopped flag gates updates to the span between activity creation and destruction. MORE
 * applies only while the scroll view is expandable, the user has not scrolled, and the screen
 * matches isTabletLayout. The delegate provides the views and labels and hears expand and collapse
 * clicks.
 */
package com.zalretro.passenger.util.shared.scroll

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ScrollView
import android.widget.TextView
import com.zalretro.common.util.ViewHelper
import com.zalretro.common.view.fragment.NoOpFragmentCallbacks
import com.zalretro.passenger.util.ScreenUtils
import com.zalretro.passenger.util.ScrollViewHelper

class ScrollActionHandler(
    private val delegate: ScrollActionDelegate
) : NoOpFragmentCallbacks() {

    /**
     * Once set it is not reset by the code here, so MORE cannot return after it.
     */
    private var hasScrolled = false
    private var actionShown = false
    /**
     * Starts true so updateUI does nothing until onActivityCreatedDelegate clears it.
     */
    private var stopped = true
    private val scrollListener = object : ViewTreeObserver.OnScrollChangedListener {
        override fun onScrollChanged() {
            // hasScrolled is set only on scroll events that occur while MORE no longer applies.
            if (!shouldShowMore()) {
                hasScrolled = true
            }
            updateUI()
        }
    }
    private val clickListener = object : View.OnClickListener {
        // In MORE state a click expands the scroll view before notifying the delegate; otherwise
        // it only reports a collapse.
        override fun onClick(view: View) {
            if (shouldShowMore()) {
                ScrollViewHelper.instance.setExpanded(getScrollView(), true)
                delegate.onExpanded(this@ScrollActionHandler)
            } else {
                delegate.onCollapsed(this@ScrollActionHandler)
            }
        }
    }

    enum class ScrollButtonState {
        MORE, ACTION
    }

    interface ScrollActionDelegate {
        fun buttonLabel(handler: ScrollActionHandler, state: ScrollButtonState): String
        fun getScrollView(handler: ScrollActionHandler): ScrollView
        fun getTextView(handler: ScrollActionHandler): TextView
        fun onExpanded(handler: ScrollActionHandler)
        fun onCollapsed(handler: ScrollActionHandler)
    }

    override fun onActivityCreatedDelegate(bundle: Bundle?) {
        super.onActivityCreatedDelegate(bundle)
        stopped = false
    }

    override fun onDestroyDelegate() {
        super.onDestroyDelegate()
        stopped = true
    }

    override fun onViewCreatedDelegate(view: View, bundle: Bundle?) {
        super.onViewCreatedDelegate(view, bundle)
        getScrollView().viewTreeObserver.addOnScrollChangedListener(scrollListener)
        getTextView().setOnClickListener(clickListener)
        updateUI()
    }

    override fun onDestroyViewDelegate() {
        super.onDestroyViewDelegate()
        getScrollView().viewTreeObserver.removeOnScrollChangedListener(scrollListener)
    }

    fun updateUI() {
        if (!stopped) {
            val textView = getTextView()
            val scrollView = getScrollView()
            // A zero height means the view has not been laid out yet, so the update is retried
            // after layout instead of measuring now.
            if (scrollView.height == 0) {
                ViewHelper.runAfterLayout(scrollView, this::updateUI)
            } else {
                val state = if (shouldShowMore()) {
                    ScrollButtonState.MORE
                } else {
                    ScrollButtonState.ACTION
                }
                val text = textFor(state)
                // MORE text is rewritten on every call, but ACTION text is written only the first
                // time, tracked by actionShown.
                if (state == ScrollButtonState.MORE || !actionShown) {
                    textView.text = text
                    if (state == ScrollButtonState.ACTION) {
                        actionShown = true
                    }
                }
            }
        }
    }

    private fun textFor(state: ScrollButtonState): String {
        return delegate.buttonLabel(this, state)
    }

    private fun shouldShowMore(): Boolean {
        return (ScrollViewHelper.instance.isExpandable(getScrollView())
                && !hasScrolled
                && isTabletLayout())
    }

    /**
     * True for small screens, or for normal screens at mdpi density.
     */
    private fun isTabletLayout(): Boolean {
        val context = getScrollView().context
        val screenUtils = ScreenUtils.instance
        return (screenUtils.isSmallScreen(context)
                || screenUtils.isNormalScreen(context) && screenUtils.isMdpiDensity(context))
    }

    private fun getScrollView(): ScrollView {
        return delegate.getScrollView(this)
    }

    private fun getTextView(): TextView {
        return delegate.getTextView(this)
    }
}
