package com.zalretro.common.util

import android.content.Context

object ThemeUtil {

    /**
     * Resolves a colour attribute of the context's theme.
     */
    fun getColorAttr(context: Context, attrResId: Int): Int {
        val typedArray = context.obtainStyledAttributes(intArrayOf(attrResId))
        val color = typedArray.getColor(0, 0)
        typedArray.recycle()
        return color
    }
}
