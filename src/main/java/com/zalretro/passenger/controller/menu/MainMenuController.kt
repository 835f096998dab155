/*
 * Binds the app's main drawer menu to the generic drawer controller. An enum lists each entry with
 * its title, icon and colour resources, and the base class maps clicked items back to these
 * constants by name. One adapter is built at construction, and list setup, listener wiring and
 * header refresh all use that same adapter.
 */
package com.zalretro.passenger.controller.menu

import android.content.Context
import com.zalretro.passenger.controller.adapter.MenuAdapter
import com.zalretro.passenger.ui.view.menu.MenuItemView2
import com.zalretro.passenger.ui.activity.base.BaseActivity
import fr.airweb.lestaxisbleus.R

class MainMenuController(activity: BaseActivity) : MenuDrawerController<MainMenuController.MenuItemType>(activity, MainMenuController.MenuItemType::class.java) {

    /**
     * Each constant pairs a title string with an untouched and a touched icon. The two title
     * colours fall back to the defaults, and only LOGOUT overrides the untouched colour.
     */
    enum class MenuItemType(

            /** String ID for the menu item title */
            val titleStringId: Int,

            /** Drawable ID for the menu item icon */
            val iconResId: Int,

            /** Drawable ID for the menu item icon when touched */
            val iconResTouchedId: Int,

            /** Color ID for the menu item title */
            val titleColorResId: Int = R.color.greyish_brown_light,

            /** Color ID for the menu item title when touched */
            val titleColorResTouchedId: Int = R.color.white
    ) {

        PAYMENT(R.string.menu_booking_payment_title, R.drawable.history_icon_dark_copy, R.drawable.history_icon_dark),

        RIDES(R.string.menu_booking_rides_title, R.drawable.icon_history_dark_42, R.drawable.icon_history_light_42),

        PROMO(R.string.menu_booking_promos_title, R.drawable.icon_promo_dark_42, R.drawable.icon_promo_light_42),

        HELP(R.string.menu_booking_help_title, R.drawable.icon_help_dark, R.drawable.icon_help_light),

        BOT(R.string.menu_booking_bot_title, R.drawable.icon_bot_dark, R.drawable.icon_bot_light),

        INBOX(R.string.menu_booking_inbox_title, R.drawable.icon_inbox_dark, R.drawable.icon_inbox_light),

        ABOUT(R.string.menu_booking_about_title, R.drawable.icon_about_dark, R.drawable.icon_about_light),

        DEBUG(R.string.menu_debug_title, R.drawable.icon_settings_dark_42, R.drawable.icon_settings_light_42),

        LOGOUT(R.string.menu_booking_logout_title, R.drawable.icon_logout_dark, R.drawable.icon_logout_light, R.color.greyish_brown_light_50);

        fun getTitle(context: Context?): String {
            // Returns an empty string when no context is given instead of failing.
            return context?.getString(titleStringId) ?: ""
        }

        companion object {

            /**
             * Matches the exact, case-sensitive constant name: "RIDES" gives RIDES, while "rides"
             * or null gives null.
             */
            fun fromName(itemName: String?): MenuItemType? {
                if (itemName == null) {
                    return null
                }

                for (item in MenuItemType.values()) {
                    if (item.name == itemName) {
                        return item
                    }
                }

                return null
            }
        }

    }

    private val mAdapter: MenuAdapter<*>

    /**
     * The adapter is built here and given this controller, so createAdapter, setItemListener and
     * refreshMenu all work on one instance. The base class calls createAdapter only from
     * setToolbar, which runs after this init.
     */
    init {
        this.mAdapter = MenuAdapter<MenuItemView2>(activity, this)
    }

    override fun createAdapter(): MenuAdapter<*> {
        return mAdapter
    }

    fun setItemListener(listener: MenuAdapter.MenuListener) {
        mAdapter.listener = listener
    }

    fun refreshMenu() {
        // Refreshes through the adapter's header update only, leaving the item list as it is.
        mAdapter.updateHeader()
    }
}
