/*
 * Adapter for past rides stored as RoutePath items. List handling and binding come from
 * RideAdapter, and each row is a HistoryRideViewHolder that shares the listener given here.
 */
package com.zalretro.passenger.controller.ride

import android.view.ViewGroup
import com.zalretro.passenger.booking.estimate.RoutePath

internal class HistoryRideAdapter(private val actionListener: RideAdapter.RideActionListener<RoutePath>
) : RideAdapter<HistoryRideViewHolder, RoutePath>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryRideViewHolder {
        return HistoryRideViewHolder(parent, actionListener)
    }
}
