/*
 * A drawer row that shows the icon and title of a menu entry and reports taps to a listener. The
 * click handler is installed once in init and reads the current entry and listener when the tap
 * happens, so setListener and setMenuItem may be called in either order and again when the row is
 * reused.
 */
package com.zalretro.passenger.ui.view.menu

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalretro.passenger.menu.BaseMenuItem as MenuEntry
import fr.airweb.lestaxisbleus.R

/**
 * Drawer menu item: icon and title of a [MenuEntry]; a click is passed to the [MenuItemViewListener].
 */
class MenuItemView(context: Context) : MenuItemView2(context) {

    interface MenuItemViewListener {
        fun onItemClicked(item: MenuEntry?)
    }

    private val icon: ImageView
    private val title: TextView
    /**
     * Null until setMenuItem is called, and a tap before that passes null to the listener.
     */
    private var item: MenuEntry? = null
    private var listener: MenuItemViewListener? = null

    init {
        View.inflate(context, R.layout.view_menu_item, this)
        icon = findViewById(R.id.menu_item_icon)
        title = findViewById(R.id.menu_item_title)
        // Reads both fields at tap time rather than capturing them, so later calls to the setters
        // take effect.
        setOnClickListener { listener?.onItemClicked(item) }
    }

    fun setListener(listener: MenuItemViewListener) {
        this.listener = listener
    }

    fun setMenuItem(item: MenuEntry) {
        this.item = item
        title.text = item.getTitle(context)
        // Only a non-null color is applied; otherwise the title keeps whatever color it already
        // has.
        item.getTitleColor()?.let { title.setTextColor(it) }
        icon.setImageDrawable(item.getIconDrawable(context))
    }
}
