/*
 * Draws a thin rounded bar with a sliding highlight that shows how many pages there are and where
 * the user is among them. Setting count recomputes the highlight width, animating from the old
 * width once one exists, and hides the whole view unless there are at least two pages. Setting
 * percent only triggers a redraw, and onDraw places the highlight along the bar from that
 * fraction.
 */
package com.zalretro.passenger.ui.view.matching

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.util.animation.AppConfig
import fr.airweb.lestaxisbleus.R

class MatchingIndicatorView : View {

    /**
     * Built on first draw from the width at that moment and not rebuilt afterwards.
     */
    private val backgroundReactF: RectF by lazy(LazyThreadSafetyMode.NONE) {
        RectF(0f, 0f, width.toFloat(), barHeight)
    }
    private val indicatorReactF: RectF by lazy(LazyThreadSafetyMode.NONE) {
        RectF(0f, 0f, 0f, barHeight)
    }

    private val barHeight = ViewUtils.dpToPxFloat(4f)
    private val backgroundPaint = Paint()
    private val indicatorPaint = Paint()

    private val minWidth = ViewUtils.dpToPx(6)
    private val cornerRadius = ViewUtils.dpToPxFloat(2f)

    /**
     * Fraction from 0 to 1 of the way along the bar; onDraw maps it to pixels.
     */
    var percent: Float = 0.0f
        set(value) {
            field = value
            invalidate()
        }

    var count = 0
        set(value) {
            field = value
            updateIndicator()
        }

    private var indicatorWidth = 0

    constructor(context: Context) : super(context) {
        initPaints()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initPaints()
    }

    private fun initPaints() {
        backgroundPaint.color = ViewUtils.getColor(R.color.matching_tab_background)
        indicatorPaint.color = ViewUtils.getColor(R.color.matching_tab_indicator)
    }

    private fun updateIndicator() {
        val width = computeWidth()

        // Zero means no width has been set yet, so the first value is applied at once without
        // animation.
        if (indicatorWidth != 0) {
            // Animate width
            animateIndicator(width)
        } else {
            // Just assign new width
            indicatorWidth = width
            invalidate()
        }
    }

    private fun animateIndicator(width: Int) {
        AppConfig.animateValue(indicatorWidth, width, ValueAnimator.AnimatorUpdateListener { animation ->
            indicatorWidth = animation?.animatedValue as? Int ?: 0

            invalidate()
        }, "ChildCount")
    }

    private fun computeWidth(): Int {
        updateVisibility()

        // Counts 0 and 1 give the full width; otherwise the width is shared, e.g. 300 px with 4
        // pages gives 75. Any result at or below minWidth is raised to it, e.g. 300 / 60 = 5 px
        // becomes 6 px when minWidth is 6 px.
        val computedWidth = if (count in 0..1) {
            this.width
        } else {
            this.width / count
        }

        return if (computedWidth <= minWidth) {
            minWidth
        } else {
            computedWidth
        }
    }

    private fun updateVisibility() {
        ViewUtils.setVisibleOrGone(this, count > 1)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRoundRect(backgroundReactF, cornerRadius, cornerRadius, backgroundPaint)

        // Compute the indicator position on the set percent, taking into account its width
        val left = (this.width - indicatorWidth) * percent

        indicatorReactF.left = left
        indicatorReactF.right = left + indicatorWidth

        canvas.drawRoundRect(indicatorReactF, cornerRadius, cornerRadius, indicatorPaint)
    }
}
