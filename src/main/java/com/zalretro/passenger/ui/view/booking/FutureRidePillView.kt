/*
 * A pill that shows either a prompt for scheduling a future ride or the chosen date with a cancel
 * cross. With no date, setDate shows the prompt title and an arrow, and makes the cross area
 * non-clickable with no background. With a date, it shows the formatted time and turns the cross
 * area into a borderless ripple button. Taps on the cross area go to onCancel and taps elsewhere
 * on the pill go to onTap, each through the optional listener.
 */
package com.zalretro.passenger.ui.view.booking

import android.animation.LayoutTransition
import android.content.Context
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalretro.passenger.util.DateFormatter
import fr.airweb.lestaxisbleus.R
import java.util.Date

class FutureRidePillView : FrameLayout {

    /**
     * These lookups resolve on first use, and every use comes after initViews has inflated the
     * layout.
     */
    private val title by lazy { findViewById<View>(R.id.view_future_ride_title) as TextView }
    private val image by lazy { findViewById<View>(R.id.view_future_ride_cross) as ImageView }
    private val wrapper by lazy { findViewById<View>(R.id.view_future_ride_cross_wrapper) }

    var onActionListener: ActionListener? = null

    constructor(context: Context?) : super(context) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        View.inflate(context, R.layout.view_future_ride, this)
        // Both wrappers are expected to carry a layout transition from the layout file. Enabling
        // CHANGING animates their size changes, for example when the title text changes width.
        setTransitionType(findViewById<View>(R.id.view_future_ride_wrapper) as ViewGroup)
        setTransitionType(findViewById<View>(R.id.view_future_ride_main_wrapper) as ViewGroup)
        // Setting the listener makes the wrapper clickable. setDate then toggles that, and while
        // the wrapper is not clickable, taps on it reach the pill's own listener instead.
        wrapper.setOnClickListener { onActionListener?.onCancel() }
        this.setOnClickListener { onActionListener?.onTap() }
    }

    private fun setTransitionType(viewGroup: ViewGroup) {
        viewGroup.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
    }

    fun setDate(date: Long?) {
        if (date == null) {
            title.text = context.getString(R.string.future_pill_title)
            // If the vector cannot be created, the previous icon stays visible.
            val icon = VectorDrawableCompat.create(resources, R.drawable.vector_arrow_bottom, null)
            if (icon != null) {
                image.setImageDrawable(DrawableCompat.wrap(icon))
            }
            wrapper.isClickable = false
            wrapper.background = null
        } else {
            title.text = DateFormatter.futureRideFull.format(Date(date))
            val icon = VectorDrawableCompat.create(resources, R.drawable.vector_cross, null)
            if (icon != null) {
                image.setImageDrawable(DrawableCompat.wrap(icon))
            }
            wrapper.setBackgroundResource(resolveSelectableBackground())
            wrapper.isClickable = true
        }
    }

    private fun resolveSelectableBackground(): Int {
        // Reads the theme's borderless selectable background. getResourceId returns 0 when the
        // attribute is not set, and the typed array is recycled straight after the single read.
        val a = context.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackgroundBorderless))
        val resource = a.getResourceId(0, 0)
        a.recycle()
        return resource
    }


    interface ActionListener {
        fun onTap()
        fun onCancel()
    }
}
