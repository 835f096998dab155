package com.zalretro.passenger.ui.view.animation

import android.view.View

/**
 * BasePageTransformer dispatches negative offsets as forward and non-negative offsets as backward.
 */
interface PageTransformer {

    /**
     * @param offset Position offset of the page
     * @param position Position of the page relative to the currently selected one
     */
    fun transform(offset: Float, position: Int)

    /**
     * @param parent View holding the animation layout
     */
    fun attach(parent: View)

}
