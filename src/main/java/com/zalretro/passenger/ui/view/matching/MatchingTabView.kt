/*
 * Shows two tabs side by side with a bar along the bottom whose position follows percent. Setting
 * percent moves the bar and, once it crosses the middle, swaps which tab is bold. Tapping a tab
 * only reports it to the listener, so the owner must feed the new position back through percent
 * for the selection to change.
 */
package com.zalretro.passenger.ui.view.matching

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.zalretro.common.util.UiUtils
import fr.airweb.lestaxisbleus.R

class MatchingTabView : LinearLayout {

    /**
     * Starts as the left tab, and only updateSelection reassigns it after setup.
     */
    private lateinit var selected: TextView
    lateinit var left: TextView
    lateinit var right: TextView

    /**
     * Meant to be in 0..1, where 0 puts the bar under the left tab and 1 puts it under the right
     * tab. Values above 0.5 select the right tab.
     */
    var percent: Float = 0f
        set(percent) {
            field = percent
            updateSelection()
            invalidate()
        }
    var listener: OnTabSelectedListener? = null

    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        setup()
    }

    /**
     * Computed once, on its first access in onDraw, from the width at that moment.
     */
    private val widthHalf by lazy(LazyThreadSafetyMode.NONE) { width.toFloat() / 2 }

    private val paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            color = UiUtils.getColor(R.color.turquoise_blue)
        }
    }

    interface OnTabSelectedListener {

        fun onTabSelected(isLeft: Boolean)
    }

    private fun setup() {
        orientation = LinearLayout.HORIZONTAL
        setBackgroundColor(UiUtils.getColor(R.color.aquamarine))
        left = createTab(R.string.matching_tab_classic)
        right = createTab(R.string.matching_tab_pool)
        selected = left
    }

    private fun notifySelection(view: TextView) {
        // Tapping the tab that is already selected does nothing. Otherwise the listener learns
        // whether the left tab was tapped, and selected stays unchanged here.
        if (selected != view) {
            listener?.onTabSelected(view == left)
        }
    }

    private fun createTab(text: Int): TextView {
        LayoutInflater.from(context).inflate(R.layout.matching_tab, this)
        // Inflating with this as root appends the tab to this layout, so the new tab is fetched as
        // the last child.
        val tab = getChildAt(childCount - 1) as TextView
        tab.setOnClickListener { notifySelection(tab) }
        tab.setText(text)
        return tab
    }

    private fun updateSelection() {
        if (childCount == 2) {
            when {
                // Each branch fires only when the side changes, so repeated values on the same
                // side restyle nothing.
                percent > 0.5f && selected === left -> {
                    selected = right
                    setStyleDefault(left)
                    setStyleSelected(right)
                }
                percent <= 0.5f && selected === right -> {
                    selected = left
                    setStyleDefault(right)
                    setStyleSelected(left)
                }
            }
        }
    }

    private fun setStyleDefault(view: TextView) {
        view.setTypeface(null, Typeface.NORMAL)
    }

    private fun setStyleSelected(view: TextView) {
        view.setTypeface(null, Typeface.BOLD)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val viewHeight = height.toFloat()
        // 4dp indicator bar along the bottom, sliding with the current percent
        if (childCount == 2) {
            // The bar is half the width wide and shifts by up to half the width. For example,
            // width 400 and percent 0.5 give a bar from 100 to 300.
            val left = widthHalf * percent
            canvas.drawRect(left, viewHeight - UiUtils.dpToPx(4f),
                left + widthHalf, viewHeight, paint)
        } else {
            canvas.drawRect(0f, viewHeight - UiUtils.dpToPx(4f),
                width.toFloat(), viewHeight, paint)
        }
    }
}
