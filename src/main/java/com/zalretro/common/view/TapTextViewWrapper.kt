/*
 * Shows the texts of textValues one at a time in its first child TextView, moving to the next on
 * each tap and wrapping to the first after the last; the new index goes to
 * onPositionChangedListener.
 */
package com.zalretro.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Wraps a TextView that shows the next of [textValues] at each tap.
 */
class TapTextViewWrapper @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var textValues: List<String> = emptyList()
        set(value) {
            field = value
            // A new list restarts at index 0 without calling the listener.
            position = 0
            showText()
        }

    var onPositionChangedListener: ((Int) -> Unit)? = null

    private var position = 0

    init {
        setOnClickListener {
            if (textValues.isNotEmpty()) {
                // With three values the index goes 0, 1, 2, 0.
                position = (position + 1) % textValues.size
                showText()
                onPositionChangedListener?.invoke(position)
            }
        }
    }

    /**
     * With no TextView child nothing shows; with an empty list the text is set to null.
     */
    private fun showText() {
        (getChildAt(0) as? TextView)?.text = textValues.getOrNull(position)
    }
}
