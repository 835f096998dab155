package com.zalretro.common.util

import android.content.Context
import android.view.View

/**
 * The view helpers of ViewUtils.kt under the names some views call them by.
 */
object UiUtils {
    fun dimensionPixelSize(context: Context, id: Int): Int = context.getDimensionPixelSize2(id)
    fun dimenPx(id: Int): Int = getDimenPixelSize(id)
    fun getColor(id: Int): Int = com.zalretro.common.util.getColor(id)
    fun dpToPx(dp: Float): Float = dpToPxFloat(dp)
    fun setVisible(view: View, visible: Boolean) = view.setVisibleOrGone(visible)
}
