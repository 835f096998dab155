/*
 * Adapter for upcoming journeys. Its rows are FutureRideViewHolders, and besides appending through
 * RideAdapter it can empty the list or drop one journey by id.
 */
package com.zalretro.passenger.controller.ride

import android.view.ViewGroup
import com.zalretro.passenger.journey.Journey

internal class FutureRideAdapter(private val actionListener: RideAdapter.RideActionListener<Journey>) : RideAdapter<FutureRideViewHolder, Journey>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FutureRideViewHolder {
        return FutureRideViewHolder(parent, actionListener)
    }

    fun clearItems() {
        items.clear()
    }

    /**
     * Removes only the first journey whose id matches and does nothing when none does. Index 0
     * redraws every row, while any other index animates just that row out; for example, removing
     * index 2 of 5 calls notifyItemRemoved(2).
     */
    fun removeOffer(offerId: String) {
        val offerIndex = items.indexOfFirst { it.id == offerId }

        if (offerIndex > -1) {
            items.removeAt(offerIndex)

            if (offerIndex == 0) {
                notifyDataSetChanged()
            } else {
                notifyItemRemoved(offerIndex)
            }
        }
    }
}
