package com.zalretro.passenger.util

import android.widget.LinearLayout.LayoutParams

/**
 * A variety of functions which help generate layout params objects required for certain UI elements.
 */
object LayoutParamsHelper {
    /**
     * Shortcuts for the platform sizing constants, which are accepted anywhere a pixel size is.
     */
    val matchParent: Int
        get() = LayoutParams.MATCH_PARENT
    val wrapContent: Int
        get() = LayoutParams.WRAP_CONTENT

    /**
     * Creates a set of layout params with the specified height and width. Note:
     * if either height or width are not populated, then match parent will be used.
     *
     * @param width Optional width which is applied to the layout params.
     * @param height Optional height which is applied to the layout params.
     * @return A set of layout params with the specified height and width.
     */
    fun createMatchParams(width: Int? = null, height: Int? = null): LayoutParams {
        // The 0 width is only a placeholder; a given width replaces it below, and a missing one
        // stays MATCH_PARENT.
        val matchWidth = if (width == null) LayoutParams.MATCH_PARENT else 0
        // Sizes are in pixels or one of the sizing constants. A missing height becomes
        // MATCH_PARENT.
        val layoutParams = LayoutParams(matchWidth, height ?: LayoutParams.MATCH_PARENT)
        if (width != null) {
            layoutParams.width = width
        }
        if (height != null) {
            layoutParams.height = height
        }
        return layoutParams
    }

    /**
     * Creates a set of layout params with the specified height and width. Note:
     * if either height or width are not populated, then wrap content will be used.
     *
     * @param width Optional width which is applied to the layout params.
     * @param height Optional height which is applied to the layout params.
     * @return A set of layout params with the specified height and width.
     */
    fun createWrapParams(width: Int? = null, height: Int? = null): LayoutParams {
        // Same scheme as createMatchParams, but missing sizes fall back to WRAP_CONTENT.
        val matchWidth = if (width == null) LayoutParams.WRAP_CONTENT else 0
        val layoutParams = LayoutParams(matchWidth, height ?: LayoutParams.WRAP_CONTENT)
        if (width != null) {
            layoutParams.width = width
        }
        if (height != null) {
            layoutParams.height = height
        }
        return layoutParams
    }
}
