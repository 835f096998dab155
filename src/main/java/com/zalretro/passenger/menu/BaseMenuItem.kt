/*
 * Base menu entry that supplies a title, a normal and a pressed icon, and a normal and a pressed
 * title colour. By default these are the booking help title and the help icons. Subclasses
 * override the five open getters, and getIconDrawable and getTitleColor combine each pair into
 * pressed-state resources.
 */
package com.zalretro.passenger.menu

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import com.zalretro.common.util.getColor
import com.zalretro.passenger.config.DebugConfig
import com.zalretro.passenger.util.DrawableUtils
import fr.airweb.lestaxisbleus.R

open class BaseMenuItem {

    var type: String? = null
        private set
    private val enabled = true
    private var debug = false

    open fun getTitle(context: Context): String? {
        return context.getString(R.string.menu_booking_help_title)
    }

    open fun getIconNormal(context: Context): Drawable? {
        return DrawableUtils.loadDrawable(R.drawable.icon_help_dark)
    }

    open fun getIconTouched(context: Context): Drawable? {
        return DrawableUtils.loadDrawable(R.drawable.icon_help_light)
    }

    fun getIconDrawable(context: Context): Drawable? {
        // The pressed state must be added before the empty state set, because StateListDrawable
        // uses the first matching entry and the empty set matches every state.
        val stateDrawable = StateListDrawable()
        getIconTouched(context)?.let { stateDrawable.addState(intArrayOf(android.R.attr.state_pressed), it) }
        getIconNormal(context)?.let { stateDrawable.addState(intArrayOf(), it) }
        return stateDrawable
    }

    open fun getTitleColorNormal(): Int? {
        return getColor(R.color.greyish_brown_light)
    }

    open fun getTitleColorTouched(): Int? {
        return getColor(R.color.white)
    }

    fun getTitleColor(): ColorStateList? {
        val colorNormal = getTitleColorNormal()
        val colorTouched = getTitleColorTouched()

        // If either colour is missing, no list is built and null is returned.
        if (colorNormal != null && colorTouched != null) {
            val states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf())
            val colors = intArrayOf(colorTouched, colorNormal)

            return ColorStateList(states, colors)
        }

        return null
    }

    fun isEnabled(): Boolean {
        // An item flagged as debug is enabled only while DebugConfig reports that debug is on.
        return enabled && (!debug || DebugConfig.isDebugEnabled())
    }
}
