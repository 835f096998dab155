/*
 * Base ToolbarCallbacks that answers each query with a fixed default: title shown, no back arrow,
 * icon resource 0, a placeholder title and a no-op navigation click. getFragment is left for
 * subclasses to supply.
 */
package com.zalretro.common.view.toolbar

import android.view.View

abstract class DefaultToolbarDelegate : ToolbarController.ToolbarCallbacks {
    override fun isTitleHidden(handler: ToolbarController): Boolean {
        return false
    }

    override fun isBackVisible(handler: ToolbarController): Boolean {
        return false
    }

    override fun getBackIconRes(handler: ToolbarController): Int {
        return 0
    }

    override fun getTitle(handler: ToolbarController): String {
        return "<NO TITLe>"
    }

    override fun onNavigationClick(handler: ToolbarController, v: View) {
    }
}
