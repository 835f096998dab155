/*
 * Feeds a drawer RecyclerView in which position 0 is a passenger header and the other rows show
 * the enabled menu items, read once from the raw menu JSON resource. getItemViewType splits
 * positions into two view types and createView builds the matching view. bindItem fills each item
 * row with the entry one position earlier, because the header takes row 0. The last header created
 * is kept so updateHeader can refresh it from the cached passenger.
 */
package com.zalretro.passenger.controller.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.zalretro.common.view.adapter.BaseViewHolder
import com.zalretro.passenger.controller.menu.MainMenuController
import com.zalretro.passenger.controller.menu.MenuDrawerController
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.menu.BookingMenuItem
import com.zalretro.passenger.menu.BaseMenuItem as MenuEntry
import com.zalretro.passenger.ui.view.menu.MenuHeaderView
import com.zalretro.passenger.ui.view.menu.MenuItemView
import com.zalretro.passenger.ui.view.menu.MenuItemView2
import com.zalretro.passenger.util.IoUtils as FileUtil
import com.zalretro.passenger.util.LayoutParamsHelper
import fr.airweb.lestaxisbleus.R

class MenuAdapter<T : MenuItemView2>(private val context : Context, val baseMenuHandler : MenuDrawerController<MainMenuController.MenuItemType>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each JSON element is parsed as a BookingMenuItem. Disabled entries are dropped here, so
     * positions index only enabled items.
     */
    private val menuItems: List<MenuEntry> = FileUtil.loadJsonList(context, R.raw.menu, { gson, jsonElement -> gson.fromJson(jsonElement, BookingMenuItem::class.java)  }).filter { it.isEnabled() }

    /**
     * Set only once a header view has been created; until then updateHeader does nothing.
     */
    private var headerView : MenuHeaderView? = null
    var listener : MenuListener? = null

    abstract class MenuListener {
        abstract fun onHeaderClick()
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent!!, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        return bindItem(holder as BaseViewHolder<T>, position)
    }

    fun getMenuItem(position: Int): MenuEntry {
        return this.menuItems[position]
    }

    fun updateHeader() {
        if (this.headerView != null) {
            this.headerView!!.setPassenger(ApplicationStateCache.getPassenger())
        }
    }

    override fun getItemCount(): Int {
        // One extra row for the header, so three enabled items give four rows.
        return 1 + this.menuItems.size
    }

    override fun getItemViewType(position: Int): Int {
        with(position) {
            when(this) {
                // Type 0 is the header; every other position is a menu item of type 1.
                0 -> return 0
            }
            return 1
        }
    }

    fun createItemViewHolder(viewGroup: ViewGroup, viewType: Int): BaseViewHolder<T> {
        // The result of createView is cast to View, so every MenuItemView2 it returns must be a
        // View or this cast throws.
        return BaseViewHolder<T>(createView(viewType) as View)
    }

    fun bindItem(holder: BaseViewHolder<T>,position: Int){
        with (this.getItemViewType(position)) {
            when(this)  {
                // Header rows are not bound here; their content comes from updateHeader when the
                // header is created.
                1->{
                val menuItemView = holder.itemView as? MenuItemView
                if (menuItemView != null) {
                    menuItemView!!.setMenuItem(this@MenuAdapter.getMenuItem(position - 1))
                }
            }
            }
        }
    }

    fun createView(viewType: Int): MenuItemView2 {
        with(viewType) {
            when (this) {
                0 -> {
                    var view: MenuHeaderView = MenuHeaderView(this@MenuAdapter.context)
                    // A header tap first notifies the optional listener, then hides the drawer
                    // through the controller.
                    view.setListener(View.OnClickListener {
                        if (this@MenuAdapter.listener != null) {
                            this@MenuAdapter.listener!!.onHeaderClick()
                        }
                        this@MenuAdapter.baseMenuHandler.hide()
                    })

                    view!!.setLayoutParams(RecyclerView.LayoutParams(LayoutParamsHelper.matchParent, LayoutParamsHelper.wrapContent))
                    this@MenuAdapter.headerView = view
                    this@MenuAdapter.updateHeader()
                    return view!!
                }

            }
            // The drawer controller must also implement MenuItemView.MenuItemViewListener, or this
            // cast throws when the first item row is created.
            return MenuItemView(this@MenuAdapter.context).apply {  setListener(this@MenuAdapter.baseMenuHandler as MenuItemView.MenuItemViewListener) }
        }
    }
}
