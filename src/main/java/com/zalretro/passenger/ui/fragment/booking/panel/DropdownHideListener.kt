/*
 * An animator listener for the end of an animation. It first clears the fragment's header animator
 * listener, then makes the target invisible. It animates out whichever of the group and place
 * dropdowns exist, and finally runs the supplied callback.
 */
package com.zalretro.passenger.ui.fragment.booking.panel

import android.animation.Animator
import android.view.View
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.util.animation.AnimatorAdapter

class DropdownHideListener(private val target: View, private val fragment: PplBookTopFragment, private val onEnd: () -> Unit) : AnimatorAdapter() {
    override fun onAnimationEnd(animator: Animator) {
        this.fragment.headerWrapper?.animate()?.setListener(null)

        this.target.setVisibility(View.INVISIBLE)

        this.fragment.groupDropdown?.let { ViewUtils.animateOut(it) }

        this.fragment.placeDropdown?.let { ViewUtils.animateOut(it) }

        this.onEnd()
    }
}
