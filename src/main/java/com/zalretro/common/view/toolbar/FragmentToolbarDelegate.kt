/*
 * Answers toolbar queries from one ScreenFragment: its title, its fullscreen flag as back-arrow
 * visibility, and its menuResId as the icon. A navigation click goes to the host activity's
 * handleBackPress(true), or to the fragment's own onBackPressed(true) when there is no host
 * activity.
 */
package com.zalretro.common.view.toolbar

import android.view.View
import com.zalretro.common.view.fragment.ScreenFragment

open class FragmentToolbarDelegate constructor(private val fragment: ScreenFragment) : DefaultToolbarDelegate() {
    override fun getFragment(handler: ToolbarController): ScreenFragment {
        return fragment
    }

    override fun isTitleHidden(handler: ToolbarController): Boolean {
        return false
    }

    override fun isBackVisible(handler: ToolbarController): Boolean {
        return fragment.isFullscreen
    }

    override fun getBackIconRes(handler: ToolbarController): Int {
        return fragment.menuResId
    }

    override fun getTitle(handler: ToolbarController): String {
        return fragment.title
    }

    override fun onNavigationClick(handler: ToolbarController, v: View) {
        val activity = fragment.hostActivity
        if (activity != null) {
            activity!!.handleBackPress(true)
        } else {
            fragment.onBackPressed(true)
        }
    }
}
