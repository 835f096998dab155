package com.zalretro.common.view

import android.animation.ArgbEvaluator
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zalretro.common.ResourceIds
import com.zalretro.common.util.ViewUtils

/**
 * Page indicator whose dots change size and colour with [position]. Uses the [ResourceIds.StyleIds.PageDotView] styleable.
 */
class PageDotView : LinearLayout {
    /** The display density of the current Android device.  */
    private val displayDensity: Float by lazy {
        this.resources.displayMetrics.density
    }
    /** The associated views for each dot.  */
    private val dotViews = ArrayList<DotView>()
    /** The colour of dots (at ends).  */
    var dotColor: Int = Color.BLACK
    /** The colour of the selected dot.  */
    var dotColorSelected: Int = Color.RED
    /** Drawables for the dots; currently not filled.  */
    private val dotDrawables = ArrayList<Drawable>()
    /** The size of dots (at ends) in pixels.  */
    var dotSize: Int = -1
    /** The size of the selected dot in pixels.  */
    var dotSizeSelected: Int = -1

    /** The total number of dots  */
    var total: Int = 5
        set(total) {
            // Recreates every dot view, each styled for the current position.
            field = total
            rebuildDots()
        }
    /**
     * In dp; converted when the margins are set.
     */
    private val dotSpacing = 10

    /**
     * The integer part picks the left dot and the fraction moves toward the next dot, e.g. 1.3.
     */
    var position: Float = 0.toFloat()
        set(position) {
            // Dots are restyled only here and on rebuild. Setting colours or sizes alone leaves
            // the current dots unchanged.
            field = position
            updatePositions()
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initAttributes(attrs)
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initAttributes(attrs)
    }

    /** Sets up the View's styleable attributes.  */
    private fun initAttributes(attrs: AttributeSet?) {

        // Load custom attributes
        val typedArray = context.theme.obtainStyledAttributes(attrs, ResourceIds.StyleIds.PageDotView, 0, 0)

        // Fetch values
        val dotColor = typedArray.getColor(ResourceIds.StyleIds.PageDotView_pdv_dot_colour, Color.BLACK)
        val dotColorSelected = typedArray.getColor(
                ResourceIds.StyleIds.PageDotView_pdv_dot_colour_selected,
                Color.GREEN)
        val dotSize = typedArray.getDimensionPixelSize(
                ResourceIds.StyleIds.PageDotView_pdv_dot_size,
                ViewUtils.dpToPx(6))
        val dotSizeSelected = typedArray.getDimensionPixelSize(
                ResourceIds.StyleIds.PageDotView_pdv_dot_size_selected,
                ViewUtils.dpToPx(10))

        // Recycle when finished
        typedArray.recycle()

        // Set properties
        this.dotColor = dotColor
        this.dotColorSelected = dotColorSelected
        this.dotSize = dotSize
        this.dotSizeSelected = dotSizeSelected

        /** Orient from left to right  */
        this.orientation = LinearLayout.HORIZONTAL
        // The initial total does not go through its setter, so the dots are first built here, once
        // sizes and colours are known.
        this.rebuildDots()
    }

    /** Creates new view and resets layout  */
    private fun rebuildDots() {

        // Remove all current dots
        this.removeAllViews()
        // Cleared together with the child views so the list indices match the dot indices.
        dotViews.clear()

        // Create the required number of dots
        for (i in 0 until total) {

            // Display settings
            val dot = DotView(context)
            // Every box is the selected size, so the layout does not shift as a dot grows; only
            // the radius inside changes.
            val layoutParams = LinearLayout.LayoutParams(this.dotSizeSelected, this.dotSizeSelected)

            // Spacing for all but first dot
            if (i > 0) {
                layoutParams.leftMargin = ViewUtils.dpToPx(dotSpacing)
            }
            dot.layoutParams = layoutParams
            this.updateDot(dot, i)

            // Do it
            this.addView(dot)
            dotViews.add(dot)
        }
    }

    /**
     * Update the size and colour of a [DotView].
     */
    private fun updateDot(dot: DotView, index: Int) {
        // E.g. position 1.3: dot 1 gets 0.7, dot 2 gets 0.3, and all others get 0. At position 4.5
        // with 5 dots, only dot 4 gets a share.
        val positionShare = computeFraction(position, index)
        updateDotSize(dot, positionShare)
        updateDotColor(dot, positionShare)
    }

    private fun updateDotSize(dot: DotView, positionShare: Float) {
        // E.g. sizes 6 and 10 px with a share of 0.7 give 8.8 px, so a radius of 4.4.
        val size = interpolateSize(positionShare)
        dot.dotRadius = size / 2
    }

    private fun updateDotColor(dot: DotView, positionShare: Float) {
        val color = interpolateColor(positionShare)
        dot.dotColor = color
    }

    private fun updatePositions() {
        for (index in dotViews.indices) {
            val dot = dotViews[index]
            this.updateDot(dot, index)
        }
    }

    /**
     * Linear interpolate dot size between default and selected size.
     */
    private fun interpolateSize(positionShare: Float): Float {
        val sizeDiff = this.dotSizeSelected - this.dotSize
        return positionShare * sizeDiff + this.dotSize
    }

    /**
     * Linear interpolate dot color between default and selected color.
     */
    private fun interpolateColor(positionShare: Float): Int {
        // A share of 0 gives dotColor and a share of 1 gives dotColorSelected; the channels are
        // blended in between.
        return sharedEvaluator().evaluate(positionShare, dotColor, dotColorSelected) as Int
    }

    companion object {
        /**
         * ArgbEvaluator keeps no per-call state, so one instance serves every PageDotView.
         */
        private val argbEvaluator = ArgbEvaluator()

        /**
         * Linear interpolation shared [TypeEvaluator] for interpolate colors.
         */
        private fun sharedEvaluator(): ArgbEvaluator {
            return argbEvaluator
        }

        /**
         * Find share of the [dotIndex] fraction for the passed [position].
         */
        private fun computeFraction(position: Float, dotIndex: Int): Float {
            val leftDot = Math.floor(position.toDouble()).toInt()
            var fraction = position - leftDot

            if (dotIndex == leftDot) {
                fraction = 1 - fraction
            } else if (dotIndex != leftDot + 1) {
                fraction = 0f
            }
            return fraction
        }
    }
}
