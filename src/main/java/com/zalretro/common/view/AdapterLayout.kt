/*
 * Lays out every item of an adapter as a child of a vertical LinearLayout, with no recycling.
 * Assigning the adapter rebuilds all children at once, so changes inside the adapter appear only
 * when it is assigned again.
 */
package com.zalretro.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * A vertical list laid out in full, one child view per item of its [adapter].
 */
abstract class AdapterLayout(context: Context, attrs: AttributeSet?, defStyle: Int) : LinearLayout(context, attrs, defStyle) {

    var adapter: ItemAdapter? = null
        set(value) {
            field = value
            populate()
        }

    init {
        orientation = VERTICAL
    }

    private fun populate() {
        // Clearing first makes each assignment replace the rows rather than add to them; a null
        // adapter leaves the layout empty.
        removeAllViews()
        val adapter = adapter ?: return
        for (position in 0 until adapter.getCount()) {
            addView(adapter.getView(position, this))
        }
    }

    abstract class ItemAdapter {
        abstract fun getCount(): Int
        abstract fun getView(position: Int, parent: ViewGroup): View
    }
}
