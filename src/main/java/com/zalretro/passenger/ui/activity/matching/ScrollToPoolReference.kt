/*
 * Function object that scrolls the wrapped matching recycler view to its next item when invoked.
 */
package com.zalretro.passenger.ui.activity.matching

import com.zalretro.passenger.ui.view.matching.MatchingRecyclerView

internal class ScrollToPoolReference(private val receiver: MatchingRecyclerView) : () -> Unit {
    override fun invoke() {
        receiver.scrollToNextItem()
    }
}
