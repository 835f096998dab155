/*
 * Function object that expands the wrapped match card through expandToTransition when invoked.
 */
package com.zalretro.passenger.ui.activity.matching

import com.zalretro.passenger.ui.view.matching.callback.MatchCard

internal class UnfoldReference(private val receiver: MatchCard<*>) : () -> Unit {
    override fun invoke() {
        receiver.expandToTransition()
    }
}
