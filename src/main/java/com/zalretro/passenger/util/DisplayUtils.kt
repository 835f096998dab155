/*
 * Reads display and device facts from the application context: toolbar height, locale tag and a
 * low-memory flag.
 */
package com.zalretro.passenger.util

import android.content.Context
import android.util.TypedValue
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.SplytApplication
import kotlin.math.pow

object DisplayUtils {

    val toolbarHeight: Int by lazy(LazyThreadSafetyMode.NONE) {
        val tv = TypedValue()
        // Resolves the theme's actionBarSize and converts it to pixels with the application's
        // display metrics; this runs once, on first access.
        val actionBarHeight = if (SplytApplication.instance.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true))
            TypedValue.complexToDimensionPixelSize(tv.data, SplytApplication.instance.resources.displayMetrics)
        // Fallback when the theme does not resolve an action bar size
        else ViewUtils.pxToDp(56)
        actionBarHeight
    }

    fun getLanguageTag(context: Context): String {
        context.resources.configuration.locale?.toString()?.replace("-".toRegex(), "_")?.let {
            return it
        }
        return ""
    }

    /**
     * maxMemory is in bytes, so dividing by 1024 squared gives MiB; a heap limit of 16,777,216
     * bytes gives 16.0, which counts as low.
     */
    val isLowMemoryDevice: Boolean
        get() = (Runtime.getRuntime().maxMemory() / 1024.0.pow(2.0)) <= 16.0
}
