/*
 * Row for a past ride: bind hands the RoutePath to the summary view and shows its driver and
 * whichever passenger groups are present. The second group is shown only for rides whose type is
 * not CLASSIC.
 */
package com.zalretro.passenger.controller.ride

import android.view.ViewGroup
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.model.RideType
import com.zalretro.passenger.booking.estimate.RoutePath
import fr.airweb.lestaxisbleus.R

internal class HistoryRideViewHolder(
        parent: ViewGroup,
        actionListener: RideAdapter.RideActionListener<RoutePath>) : RideViewHolder<RoutePath>(
        ViewUtils.inflateView(parent, R.layout.item_ride_history),
        actionListener) {

    override fun bindDetails() {
        summaryView.journey = getItem()

        val item = getItem()

        if (item != null) {
            val group1 = item.activeJourneyPassengerGroup
            val group2 = item.otherJourneyPassengerGroup

            driverView.user = item.getDriver()

            if (group1 != null) {
                group1View.setPassengerGroup(group1)
            }
            if (group2 != null) {
                group2View.setPassengerGroup(group2)
            }
        }
        // Also runs when the item is null; the type is then null, which differs from CLASSIC, so
        // the second group stays visible.
        ViewUtils.setVisibleOrGone(group2View, item?.getType() !== RideType.CLASSIC)
    }
}
