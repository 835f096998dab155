package com.zalretro.passenger.controller.tour

import android.content.Context

import com.zalretro.passenger.ui.view.animation.PageTransformer
import com.zalretro.passenger.util.StringResolver

/**
 * Encapsulates data for putting into a single tour item.
 *
 */
class TourItem(
    layoutId: Int,
    private val title: Int,
    private val message: Int,
    content: PageTransformer?
) {
    /**
     * Animation content.
     *
     */
    val content: PageTransformer?

    /**
     * Layout resource id.
     *
     */
    val layoutId: Int

    init {
        this.layoutId = layoutId
        this.content = content
    }

    fun hasContent(): Boolean {
        return content != null
    }

    /**
     * Returns the resolved title string, or an empty string.
     *
     */
    fun getTitle(context: Context): String {
        var resolved = ""
        // A negative id means no text and gives an empty string. A null from the resolver also
        // gives an empty string.
        if (title > -1) {
            resolved = StringResolver.resolve(context, title) ?: ""
        }
        return resolved
    }

    /**
     * Returns the resolved message string, or an empty string.
     *
     */
    fun getMessage(context: Context): String {
        var resolved = ""
        if (message > -1) {
            resolved = StringResolver.resolve(context, message) ?: ""
        }
        return resolved
    }
}
