package com.zalretro.common.util.shared.callback

import com.zalretro.common.view.fragment.ScreenFragment

/**
 * Callback for a selection made on a [ScreenFragment].
 */
interface GradientSelectListener {
    /**
     * Notify the selection.
     * @param fragment The fragment the selection was made on.
     * @param index The index of the selection.
     */
    fun onSelected(fragment: ScreenFragment, index: Int)
}
