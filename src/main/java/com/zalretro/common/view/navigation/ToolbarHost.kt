/*
 * Contract for a host that receives, shows or hides a toolbar and toggles back navigation.
 */
package com.zalretro.common.view.navigation

import android.support.v7.widget.Toolbar

interface ToolbarHost {
    fun setBackEnabled(value: Boolean)
    fun setToolbar(toolbar : Toolbar?)
    fun show()
    fun hide()
    val isBackEnabled: Boolean
}
