/*
 * Row for a future journey, inflated from its own layout. The summary view gets the journey and a
 * tap callback, the driver slot shows a generic driver name, the first group shows the cached
 * passenger, and the second group is hidden.
 */
package com.zalretro.passenger.controller.ride

import android.view.View
import android.view.ViewGroup
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.model2.Driver
import com.zalretro.passenger.journey.Journey
import com.zalretro.passenger.ui.view.rides.RideFutureSummaryView
import fr.airweb.lestaxisbleus.R

internal class FutureRideViewHolder(parent: ViewGroup, actionListener: RideAdapter.RideActionListener<Journey>)
    : RideViewHolder<Journey>(
        ViewUtils.inflateView(parent, R.layout.item_ride_future),
        actionListener) {

    /**
     * Taps handled by the summary view report actionCode instead of the item position, so the
     * listener can tell them apart from taps on the card wrapper.
     */
    init {
        (summaryView as RideFutureSummaryView).delegate = { actionListener.onRideAction(actionCode, this@FutureRideViewHolder) }
    }

    override fun bindDetails() {
        val ctx = itemView.context

        // A placeholder Driver that holds only a first name taken from resources.
        val driver = Driver()
        driver.firstName = ctx.getString(R.string.generic_driver)

        (summaryView as RideFutureSummaryView).prebookJourney = getItem()


        driverView.user = driver
        group1View.setUserA(ApplicationStateCache.passenger)
        group2View.visibility = View.GONE
    }

}
