/*
 * Lays out the spacing of a horizontal list of matching cards: inner cards get the item distance
 * on both sides, the first and last cards get a double edge on their outer side, and each card
 * gets the edge as its top margin.
 */
package com.zalretro.passenger.ui.view.matching.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.SplytApplication
import fr.airweb.lestaxisbleus.R

class MatchingItemDecoration : RecyclerView.ItemDecoration() {

    private val distance = ViewUtils.getDimensionInt(SplytApplication.instance, R.dimen.matching_item_distance)
    private val edge = ViewUtils.getDimensionInt(SplytApplication.instance, R.dimen.matching_item_edge)

    override fun getItemOffsets(outRect: Rect?, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        val itemPosition = parent.getChildAdapterPosition(view)
        // This holds the last index, not the count: with five items it is 4, so position 4 gets
        // the right-hand double edge, and with exactly two items it is 1, so both items get double
        // edges.
        val itemCount = parent.adapter.itemCount - 1
        if (itemCount > 1) {
            when (itemPosition) {
                0 -> outRect?.set(2 * edge, edge, distance, 0)
                itemCount -> outRect?.set(distance, edge, 2 * edge, 0)
                else -> outRect?.set(distance, edge, distance, 0)
            }
        } else if (itemCount == 1) {
            outRect?.set(2 * edge, edge, 2 * edge, 0)
        }
    }
}
