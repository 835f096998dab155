/*
 * Fragment lifecycle callbacks that find a SplytToolbar in the created view and fill it from the
 * ToolbarCallbacks delegate. onAttachDelegate keeps the Context that setupToolbar needs for title
 * colours, fade animations and the tinted back arrow, and onDetachDelegate drops it.
 * onViewCreatedDelegate wires the toolbar and immediately calls onViewReady, which sets the title
 * and navigation icon. With no SplytToolbar under that id, nothing is set up and onViewReady does
 * nothing.
 */
package com.zalretro.common.view.toolbar

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextSwitcher
import android.widget.TextView
import com.zalretro.common.ResourceIds
import com.zalretro.common.util.ThemeUtil
import com.zalretro.common.util.ViewHelper
import com.zalretro.common.view.SplytToolbar
import com.zalretro.common.view.fragment.NoOpFragmentCallbacks
import com.zalretro.common.view.fragment.ScreenFragment

class ToolbarController constructor(private val delegate: ToolbarCallbacks) : NoOpFragmentCallbacks() {
    private var toolbar: Toolbar? = null
    private var splytToolbar: SplytToolbar? = null
    private var titleSwitcher: TextSwitcher? = null

    private var backIcon: Drawable? = null
    /**
     * Non-null only between attach and detach.
     */
    private var context: Context? = null

    override fun onAttachDelegate(context: Context) {
        super.onAttachDelegate(context)
        this.context = context
    }

    override fun onDetachDelegate() {
        super.onDetachDelegate()
        context = null
    }

    override fun onViewCreatedDelegate(view: View, bundle: Bundle?) {
        super.onViewCreatedDelegate(view, bundle)

        val root = view.findViewById<View>(ResourceIds.ViewIds.view_toolbar)
        // The safe cast leaves the controller inactive when the view is missing or of another
        // type.
        val splytToolbar = root as? SplytToolbar
        if (splytToolbar != null) {
            setupToolbar(splytToolbar)
            onViewReady()
        }
    }

    private fun setupToolbar(splytToolbar: SplytToolbar) {
        this.splytToolbar = splytToolbar
        toolbar = splytToolbar.toolbar
        // When this is null, onViewReady writes the title to the Toolbar itself.
        titleSwitcher = toolbar?.findViewById<View>(ResourceIds.ViewIds.toolbar_title_switcher) as? TextSwitcher
        val context = context
        if (context != null && titleSwitcher != null) {
            val title = ThemeUtil.getColorAttr(context, android.R.attr.textColorPrimary)
            // Gives each TextView child the theme's primary text colour; other children are
            // skipped.
            for (view in (0 until titleSwitcher!!.childCount).map { titleSwitcher!!.getChildAt(it) as? TextView }) {
                    view?.setTextColor(title)
            }
        }
        if (toolbar != null) {
            // Forwards navigation clicks to the delegate together with this controller.
            toolbar!!.setNavigationOnClickListener { view -> delegate.onNavigationClick(this@ToolbarController, view) }
        }
        if (titleSwitcher != null && toolbar != null) {
            // Clears the Toolbar's own title so it is not shown alongside the switcher.
            toolbar!!.title = null
        }
        // Without a Context, backIcon stays null, and a visible back arrow then ends up as no
        // icon.
        if (context != null) {
            titleSwitcher?.setInAnimation(context, android.R.anim.fade_in)
            titleSwitcher?.setOutAnimation(context, android.R.anim.fade_out)
            val color = ThemeUtil.getColorAttr(context, ResourceIds.attr.colorControlNormal)
            val drawable = ContextCompat.getDrawable(context, android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material)!!
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            backIcon = drawable
        }
    }

    override fun onViewReady() {
        val toolbar = this.toolbar
        if (toolbar != null) {
            val title = delegate.getTitle(this)
            val titleSwitcher = this.titleSwitcher
            if (titleSwitcher != null) {
                toolbar.title = null
                // setText runs the fade animations, so a title that is hidden and already showing
                // text is swapped with a fade; otherwise setCurrentText replaces it without
                // animation.
                if (delegate.isTitleHidden(this) && ViewHelper.hasText(titleSwitcher)) {
                    titleSwitcher.setText(title)
                } else {
                    titleSwitcher.setCurrentText(title)
                }
                val fragment = delegate.getFragment(this)
                val backResIcon = delegate.getBackIconRes(this)
                // Icon choice: fragment.menuResId if above 0, else the delegate's resource if
                // above 0, else the tinted back arrow when back is visible. Example: 0 and 0 with
                // back visible gives backIcon; with back hidden the icon is left unchanged.
                var actualIconResId = fragment.menuResId
                if (actualIconResId <= 0) {
                    actualIconResId = backResIcon
                }
                if (actualIconResId > 0) {
                    toolbar.setNavigationIcon(actualIconResId)
                } else if (delegate.isBackVisible(this)) {
                    toolbar.navigationIcon = null
                    toolbar.navigationIcon = backIcon
                }
            } else {
                // Without a switcher the title goes straight onto the Toolbar.
                toolbar.title = title
            }
        }
    }

    interface ToolbarCallbacks {
        /**
         * May return null, which leaves the title empty.
         */
        fun getTitle(handler: ToolbarController): String?
        fun getBackIconRes(handler: ToolbarController): Int
        fun getFragment(handler: ToolbarController): ScreenFragment
        fun isTitleHidden(handler: ToolbarController): Boolean

        fun isBackVisible(handler: ToolbarController): Boolean

        fun onNavigationClick(handler: ToolbarController, view: View)
    }
}
