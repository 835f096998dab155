/*
 * Draws a map pin whose countdown badge shows a minute count, with the pin layout inflated once in
 * the constructor. Assigning countdownValue or showCountdown calls updateViews, which recomputes
 * the whole view from both values. The badge is shown only when the minutes are above zero and
 * showCountdown is true, and it fades in or out once the view has a width.
 */
package com.zalretro.passenger.ui.view.booking

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.transitionseverywhere.Fade
import com.transitionseverywhere.TransitionManager
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.util.DrawableUtils
import com.zalretro.passenger.util.StringResolver
import fr.airweb.lestaxisbleus.R

/**
 * View to show map pin with optional countdown timer.
 */
class MapPinView : RelativeLayout {
    /**
     * LazyThreadSafetyMode.NONE skips locking, so these lookups must happen on the UI thread and
     * only after inflateLayout has run.
     */
    private val imagePin by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.image_pin) as ImageView }
    private val viewCountdown by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.view_countdown) }
    private val textCountdown by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.text_countdown) as TextView }
    private val textCountdownUnit by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.text_countdown_unit) as TextView }


    /**
     * Set countdown value for map pin (minutes), shown when greater than zero
     */
    var countdownValue: Int? = null
        set(value) {
            field = value
            // Because every update reads both properties, they can be set in either order.
            updateViews()
        }


    var showCountdown: Boolean = false
        set(value) {
            field = value
            updateViews()
        }



    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflateLayout()
    }


    private fun inflateLayout() {
        inflate(context, R.layout.view_map_pin_countdown, this)
    }




    private fun updateViews() {
        // The pin drawable is set only while getCurrentActivity returns non-null; otherwise the
        // existing image is kept.
        SplytApplication.getInstance().getCurrentActivity()?.let {
            imagePin.setImageDrawable(DrawableUtils.loadDrawable(R.drawable.pin_big))
        }

        // A null countdown counts as 0, which hides the badge.
        val countdownValMins: Int = countdownValue ?: 0

        // At 0 or below, the number text keeps whatever it showed before, because the badge is
        // hidden anyway.
        if (countdownValMins > 0)
            textCountdown.text = countdownValMins.toString()

        textCountdownUnit.text = StringResolver.format(countdownValMins.toLong(), StringResolver.TimeUnit.MINS)

        // Width stays 0 until the view is laid out, so an update before that changes visibility
        // without a fade.
        if (width > 0)
            TransitionManager.beginDelayedTransition(this, Fade())

        // For example, countdownValue 3 with showCountdown false gives GONE, and 3 with true gives
        // visible.
        ViewUtils.setVisibleOrGone(viewCountdown, countdownValMins > 0 && showCountdown)
    }


}
