/*
 * Base adapter for PickerView rows: subclasses name the text views to resize, and the picker calls
 * scaleRow for each visible row and onRowSelected for the row under the selection band.
 */
package com.zalretro.passenger.ui.view.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

abstract class PickerAdapter<T> protected constructor() : ArrayAdapter<T>(null, 0) {

    private var minTextSize: Float = 0f
    private var maxTextSize: Float = 0f
    private var rowViewId: Int = 0
    private var selectionLayoutId: Int = 0

    fun createSelectionView(): View {
        return LayoutInflater.from(context).inflate(selectionLayoutId, null)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return convertView ?: LayoutInflater.from(context).inflate(rowViewId, parent, false)
    }

    fun scaleRow(position: Int, row: View, percentage: Float) {
        // The size is a straight line between the two limits: with min 12, max 20 and percentage
        // 0.5 it is 16, and percentage 0 gives the minimum.
        val fontSize = minTextSize + ((maxTextSize - minTextSize) * percentage)
        for (textViewId in textViewIds) {
            (row.findViewById(textViewId) as? TextView)?.textSize = fontSize
        }
    }

    abstract val textViewIds: IntArray

    fun getInitialSelection(): Int = 0

    abstract fun onRowSelected(position: Int, selectionView: View?)
}
