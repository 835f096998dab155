/*
 * Drives a navigation drawer whose entries map to an enum type. The toolbar host calls setToolbar
 * to find the menu list and drawer in the activity and attach a toggle, and show and hide open or
 * close the drawer. Clicks on menu entries are turned into enum constants by name and passed to
 * the item selection listener. setBackEnabled locks the drawer closed and makes show do nothing
 * while disabled.
 */
package com.zalretro.passenger.controller.menu

import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.support.v7.app.ActionBarDrawerToggle as DrawerToggle
import com.zalretro.common.view.navigation.ToolbarHost
import com.zalretro.passenger.controller.adapter.BottomPaddingDecoration
import com.zalretro.passenger.controller.adapter.MenuAdapter
import com.zalretro.passenger.menu.BaseMenuItem as MenuEntry
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.view.menu.MenuItemView
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

abstract class MenuDrawerController<T : Enum<*>>(private val activity: BaseActivity, enumType: Class<T>) : DrawerLayout.DrawerListener, ToolbarHost, MenuItemView.MenuItemViewListener {

    private var mDrawerLayout: DrawerLayout? = null

    private var mMenuList: RecyclerView? = null

    /**
     * Every open, lock and open-state check uses the start edge.
     */
    private val mGravity = Gravity.START

    private var mMenuDisabled: Boolean = false

    /**
     * Captured once from the enum class, so each name lookup scans a fixed array.
     */
    private val mEnumConstants: Array<T>

    private var mListener: ItemSelectionListener<T>? = null

    init {
        mEnumConstants = enumType.enumConstants
    }

    fun setListener(listener: ItemSelectionListener<T>?) {
        this.mListener = listener
    }

    /**
     * True only once the drawer layout has been found and is open at the start edge, so it is
     * false before setToolbar finds it.
     */
    override val isBackEnabled: Boolean
        get() = mDrawerLayout != null && mDrawerLayout!!.isDrawerOpen(mGravity)

    /**
     * The menu list and the drawer are each looked up only until found, but every call builds a
     * new toggle and adds both the toggle and this controller as drawer listeners. If the activity
     * has no RecyclerView with id view_menu, the method returns before the drawer is touched.
     */
    override fun setToolbar(toolbar: Toolbar?) {
        if (mMenuList == null) {
            val menuList = activity.findViewById(R.id.view_menu) as? RecyclerView ?: return

            menuList.setHasFixedSize(true)
            menuList.setAdapter(createAdapter())
            menuList.setLayoutManager(LinearLayoutManager(activity))
            menuList.addItemDecoration(BottomPaddingDecoration())

            mMenuList = menuList
        }

        if (mDrawerLayout == null) {
            mDrawerLayout = activity.findViewById(R.id.drawer_layout) as? DrawerLayout

            // A newly found drawer starts unlocked.
            unlockDrawer()
        }

        val t = DrawerToggle(activity, this.mDrawerLayout, toolbar, R.string.dialog_generic_ok, R.string.dialog_generic_ok)
        mDrawerLayout?.addDrawerListener(t)
        mDrawerLayout?.addDrawerListener(this)
        // Syncs the toggle's indicator with the drawer's current open state.
        t.syncState()
    }

    override fun show() {
        // While the menu is disabled, the drawer stays closed and no analytics event is sent.
        if (!mMenuDisabled) {
            mDrawerLayout?.openDrawer(mGravity)

            AnalyticsTracker.trackEvent(R.string.anl_event_main_screen_menu_button)
        }
    }

    override fun hide() {
        // Closes every open drawer, not only the one at the start edge.
        mDrawerLayout?.closeDrawers()
    }

    /**
     * Called from setToolbar the first time the menu list is found, so subclasses must have their
     * adapter ready by then.
     */
    protected abstract fun createAdapter(): MenuAdapter<*>

    override fun onDrawerOpened(drawerView: View) {

    }

    override fun onDrawerClosed(drawerView: View) {

    }

    override fun onDrawerStateChanged(newState: Int) {

    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

    }

    private fun lockDrawer() {
        mDrawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    private fun unlockDrawer() {
        mDrawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    override fun setBackEnabled(enabled: Boolean) {
        // Disabling locks the drawer closed against swipes and makes show a no-op, and enabling
        // reverses both.
        mMenuDisabled = !enabled
        if (enabled) {
            unlockDrawer()
        } else {
            lockDrawer()
        }
    }

    /**
     * The entry's type string selects the enum constant. Entries with a null or unknown type are
     * ignored, and only a match notifies the listener and closes the drawer.
     */
    override fun onItemClicked(item: MenuEntry?) {
        val enumItem = findEnumByName(item?.type)
        if (enumItem != null) {
            mListener?.onItemSelected(item, enumItem)
            hide()
        }
    }

    /**
     * Linear scan by exact name: for MainMenuController, "HELP" returns HELP, and any unmatched
     * name returns null.
     */
    private fun findEnumByName(enumName: String?): T? {
        if (enumName == null) {
            return null
        }

        for (item in mEnumConstants) {
            if (item.name == enumName) {
                return item
            }
        }
        return null
    }

    /**
     * Contravariant in T, so a listener written for a supertype of the enum can be registered.
     */
    interface ItemSelectionListener<in T> {

        fun onItemSelected(menuItem: MenuEntry?, menuType: T)
    }
}
