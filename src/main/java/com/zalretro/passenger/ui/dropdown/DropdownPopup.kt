/*
 * Hosts a DropdownLayout in a PopupWindow, so choosing an item or tapping outside closes the
 * window with a collapse animation. bindDropdown routes the layout's callbacks into this popup's
 * dismiss. Dismissal first collapses the items, then tells listener, then removes the window after
 * a delay, so a selection reaches listener as onSelect followed by onDismiss.
 */
package com.zalretro.passenger.ui.dropdown

import android.animation.Animator
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.PopupWindow
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.passenger.util.animation.AnimatorAdapter
import com.zalretro.passenger.util.animation.AppConfig

class DropdownPopup : PopupWindow {

    companion object {
        @JvmField
        val accelerateInterpolator = AccelerateInterpolator()
    }

    var listener: DropdownListener? = null

    interface DropdownListener {
        fun onSelect(position: Int)
        fun onDismiss()
    }

    constructor(view: View, size: Int) : super(view, size, size) {
        bindDropdown()
    }

    /**
     * contentView is not a DropdownLayout yet here, so bindDropdown links nothing.
     */
    constructor() : super() {
        bindDropdown()
    }

    private fun bindDropdown() {
        (dropdownView)?.onDropdownUpdateListener = object: DropdownListener {
            override fun onSelect(position: Int) {
                listener?.onSelect(position)
                dismiss()
            }
            override fun onDismiss() {
                dismiss()
            }
        }
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        // x and y are ignored and the window always sits at 0,0, because the layout places its
        // items from the anchor's screen coordinates.
        super.showAtLocation(parent, gravity, 0, 0)
    }

    private fun superDismiss() {
        // Any exception from the real dismiss is swallowed.
        try {
            super.dismiss()
        } catch (e: Exception) {

        }
    }

    override fun dismiss() {
        dismissWithAnimation(true)
    }

    fun dismissWithAnimation(animate: Boolean) {
        isFocusable = false
        // The delayed removal starts only after the collapse animation reports its end.
        if(animate) dropdownView?.collapseItems(object : AnimatorAdapter() {
            override fun onAnimationEnd(animator: Animator?) {
                listener?.onDismiss()
                MainThreadHelper.postDelayed(AppConfig.Defaults.dismissDelay(), { superDismiss() })
            }
        }) else {
            listener?.onDismiss()
            superDismiss()
        }
    }

    fun expandItems() {
        dropdownView?.expandItems()
    }

    private val dropdownView: DropdownLayout<*>?
        get() {
            return contentView as? DropdownLayout<*>
        }
}
