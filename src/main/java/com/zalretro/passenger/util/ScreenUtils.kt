/*
 * Answers questions about the device's screen: its size class, read from the screen layout bits of
 * the current configuration, and whether its density is medium or lower. Each call reads the
 * resources of the given context again.
 */
package com.zalretro.passenger.util

import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics

/**
 * The device's screen size class and density.
 */
object ScreenUtils {

    /**
     * Returns this same object.
     */
    val instance: ScreenUtils
        get() = this

    fun isSmallScreen(context: Context): Boolean = screenSize(context) == Configuration.SCREENLAYOUT_SIZE_SMALL

    fun isNormalScreen(context: Context): Boolean = screenSize(context) == Configuration.SCREENLAYOUT_SIZE_NORMAL

    /**
     * True for densities up to 160 dpi, so low density counts as well as medium.
     */
    fun isMdpiDensity(context: Context): Boolean = context.resources.displayMetrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM

    /**
     * Masks out the size bits, which share the screenLayout field with other flags.
     */
    private fun screenSize(context: Context): Int =
        context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
}
