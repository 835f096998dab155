package com.zalretro.passenger.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Hides children tagged "hideToMatch" whenever the full content is taller than the height it is
 * given.
 */
class MatchLayout(context: Context, attr: AttributeSet) : FrameLayout(context, attr) {

    private val hiddenViews = mutableListOf<View>()

    /**
     * Collected once after inflation, so views added later are never hidden.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        // Traverse children, collect views tagged to be hidden.
        collectHiddenViews(this)
    }

    private fun collectHiddenViews(view: View) {
        // A tagged view is taken whole; its own children are not searched.
        if (view.tag == "hideToMatch") {
            hiddenViews += view
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                collectHiddenViews(view.getChildAt(i))
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For the initial measuring we show all children
        hiddenViews.forEach { it.visibility = View.VISIBLE }
        // An UNSPECIFIED height yields the content's natural height with every view shown.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

        // Hide any views that need to be hidden.
        val mySize = MeasureSpec.getSize(heightMeasureSpec)
        // For example, a 400px spec against 520px of content hides the tagged views.
        if (mySize < measuredHeight) {
            hiddenViews.forEach { it.visibility = View.GONE }
        }

        // Re-measure using our measure spec to get our correct matched size
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
