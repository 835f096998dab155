/*
 * ImageView whose image is a NotifierCircleDrawable set during construction. An XML boolean
 * chooses whether the drawable's background circle is drawn. The two public setters forward to the
 * drawable's selected and show-inner flags.
 */
package com.zalretro.passenger.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import fr.airweb.lestaxisbleus.R
import com.zalretro.passenger.util.shared.notifier.NotifierIconDrawable as NotifierCircleDrawable

class NotifierImageView : ImageView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)

    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle) {
        applyAttributes(attr)
    }

    private fun applyAttributes(attr: AttributeSet?) {
        val typedArray = context.theme.obtainStyledAttributes(attr, R.styleable.NotifierImageView, 0, 0)
        // Index 0 is the first attribute of the NotifierImageView styleable, and it defaults to
        // false when absent.
        val useCircle = typedArray.getBoolean(0, false)
        typedArray.recycle()
        setDrawBackgroundCircle(useCircle)

        // Set the notifier icon.
        setImageDrawable(mNotifierDrawable)
    }

    /**
     * Created on first access, which is the setDrawBackgroundCircle call during construction. NONE
     * skips synchronization.
     */
    private val mNotifierDrawable by lazy(LazyThreadSafetyMode.NONE) {
        NotifierCircleDrawable(context)
    }

    fun setDrawBackgroundCircle(drawCircle: Boolean) {
        mNotifierDrawable.setSelected(drawCircle)
    }

    fun setShouldDrawInnerCircle(shouldDraw: Boolean) {
        mNotifierDrawable.setShowInner(shouldDraw)
    }
}
