/*
 * Backs a picker list in which rows come from one layout and are reused, a separate selection view
 * is inflated on demand, and scaleRow sets each row's text size between two bounds. Subclasses
 * supply the text view ids to scale and react to row selection.
 */
package com.zalretro.passenger.ui.view.picker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

abstract class PickerAdapter<T> protected constructor(
    context: Context,
    private val rowViewId: Int,
    private val selectionLayoutId: Int,
    private val minTextSize: Float,
    private val maxTextSize: Float
) : ArrayAdapter<T>(context, rowViewId) {

    fun createSelectionView(): View {
        return LayoutInflater.from(context).inflate(selectionLayoutId, null)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is returned unchanged, so no row content is bound here.
        return convertView ?: LayoutInflater.from(context).inflate(rowViewId, parent, false)
    }

    fun scaleRow(position: Int, row: View, percentage: Float) {
        // For example, min 12, max 20 and percentage 0.5 give 16.
        val fontSize = minTextSize + ((maxTextSize - minTextSize) * percentage)
        for (textViewId in textViewIds) {
            (row.findViewById(textViewId) as? TextView)?.textSize = fontSize
        }
    }

    abstract val textViewIds: IntArray

    fun getInitialSelection(): Int = 0

    abstract fun onRowSelected(position: Int, selectionView: View?)
}
