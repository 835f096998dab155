/*
 * Lists the passenger's past journeys page by page. The paging base class calls loadPage, a new
 * controller fetches that page, and historyListener hands the history to onItemsReceived. On
 * failure it passes null instead. Tapping a row opens that journey's details through
 * RidesActivity, but only when the list is idle and the holder's position still matches.
 */
package com.zalretro.passenger.ui.fragment.ridehistory

import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.ride.HistoryRideAdapter
import com.zalretro.passenger.controller.ride.RideAdapter
import com.zalretro.passenger.controller.ride.RideViewHolder
import com.zalretro.passenger.controller.network.rides.GetJourneyHistoryRequest
import com.zalretro.passenger.controller.journey3.GetJourneyHistoryController
import com.zalretro.passenger.booking.estimate.RoutePath
import com.zalretro.passenger.ui.activity.rides.RidesActivity
import com.zalretro.passenger.ui.view.ZeroView
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

class RideHistoryListFragment : PagedListFragment<RoutePath>() {

    /**
     * The adapter reports taps together with the position that was bound, and a mismatch with
     * getAdapterPosition means the list changed since then, so the tap is ignored.
     */
    override val adapter = HistoryRideAdapter(
        object : RideAdapter.RideActionListener<RoutePath> {
            override fun onRideAction(
                position: Int,
                holder: RideViewHolder<RoutePath>
            ) {
                // Ignore holders without an item
                holder.getItem()?.also { item: RoutePath ->
                    // Only open details when:
                    // - the fragment is not busy
                    // - position == holder.getAdapterPosition()
                    if (!isBusy && position == holder.getAdapterPosition()) {
                        (activity as? RidesActivity)?.openJourneyDetails(item)

                        onJourneySelected()
                    }
                }
            }
        }
    )

    /**
     * Each call builds a new controller but reuses the same historyListener.
     */
    override fun loadPage(page: Int, pageSize: Int) {
        // Request the given history page
        GetJourneyHistoryController(activity, historyListener).fetchHistory(page, pageSize)
    }

    override fun onResume() {
        super.onResume()

        // Track screen
        AnalyticsTracker.trackScreen(R.string.anl_screen_history_view)
    }

    override fun configureEmptyView(view: ZeroView) {
        view.setImage(R.drawable.zero_ride_history)
        view.setTitle(R.string.zero_ride_history)
    }

    private val historyListener: GetJourneyHistoryRequest.Listener = object : GetJourneyHistoryRequest.Listener() {
        override fun onSuccess(responseData: GetJourneyHistoryRequest.ResponseData) {
            // Populate
            onItemsReceived(responseData.history)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            // Passes null instead of items, then returns whatever the base failure handler
            // decides.
            onItemsReceived(null)

            return super.onFailure(e)
        }
    }
}
