package com.zalretro.passenger.ui.view.menu

import android.content.Context
import android.widget.LinearLayout

/**
 * A row of the drawer menu: the header or an item.
 */
abstract class MenuItemView2(context: Context) : LinearLayout(context)
