/*
 * Menu item whose title, icons and title colours come from the MainMenuController.MenuItemType
 * resolved from the inherited type string. When no type resolves, the title falls back to the base
 * help title, the icons and colours become null, and getTitleColor returns null.
 */
package com.zalretro.passenger.menu

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import com.zalretro.common.util.getColor
import com.zalretro.passenger.controller.menu.MainMenuController

class BookingMenuItem : BaseMenuItem() {

    private var bookingMenuType: MainMenuController.MenuItemType? = null
        get() = if (field == null) MainMenuController.MenuItemType.fromName(type) else field

    override fun getTitle(context: Context): String? {
        return bookingMenuType?.getTitle(context) ?: super.getTitle(context)
    }

    override fun getIconNormal(context: Context): Drawable? {
        return bookingMenuType?.let { ContextCompat.getDrawable(context, it.iconResId) }
    }

    override fun getIconTouched(context: Context): Drawable? {
        return bookingMenuType?.let { ContextCompat.getDrawable(context, it.iconResTouchedId) }
    }

    override fun getTitleColorNormal(): Int? {
        return bookingMenuType?.let { getColor(it.titleColorResId) }
    }

    override fun getTitleColorTouched(): Int? {
        return bookingMenuType?.let { getColor(it.titleColorResTouchedId) }
    }
}
