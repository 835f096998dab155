/*
 * Shows the passenger's prebooked rides in the paged list and lets each one be cancelled. loadPage
 * fetches the whole prebook list in one request, and listCallback hands the result to
 * onItemsReceived. The cancel path runs from the item action to a confirm dialog, then to
 * PrebookCancelController, and ends in cancelCallback, which removes the offer from the adapter or
 * reloads the list.
 */
package com.zalretro.passenger.ui.fragment.ridehistory

import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.network.rides.prebook.PrebookCancelRequest
import com.zalretro.passenger.controller.network.rides.prebook.PrebookGetListRequest
import com.zalretro.passenger.controller.prebook.PrebookCancelController
import com.zalretro.passenger.controller.prebook.PrebookListController
import com.zalretro.passenger.controller.ride.FutureRideAdapter
import com.zalretro.passenger.controller.ride.RideAdapter
import com.zalretro.passenger.controller.ride.RideViewHolder
import com.zalretro.passenger.journey.Journey
import com.zalretro.passenger.ui.fragment.dialog.DialogFactory
import com.zalretro.passenger.ui.view.ZeroView
import com.zalretro.passenger.util.DialogHelper
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

class PrebookHistoryFragment : PagedListFragment<Journey>() {

    private val itemClickListener = object : RideAdapter.RideActionListener<Journey> {
        override fun onRideAction(position: Int, holder: RideViewHolder<Journey>) {
            val item = holder.getItem()
            // isBusy is set by the base class after an item is selected and cleared on resume, so
            // actions are ignored while it is set.
            if (!isBusy && item != null) {
                // The cancel dialog opens only when the position passed in equals the holder's
                // actionCode. Any other position does nothing.
                if (position == holder.actionCode) {
                    val offerId = holder.getItem()?.id
                    if (offerId != null) {
                        showCancelDialog(offerId)
                    } else {
                        DialogHelper.showServerErrorDialog()
                    }
                } else if (position == holder.position){
                    // Nothing to do
                }
            }
        }
    }

    private val listCallback = object : PrebookListController.PrebookListCallback() {
        override fun onSuccess(responseData: PrebookGetListRequest.ResponseData) {
            onItemsReceived(responseData.list)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            // Passing null clears the loading flag and hides the progress view without adding
            // items, so the screen does not stay stuck in its loading state.
            onItemsReceived(null)
            return super.onFailure(e)
        }
    }

    private val cancelCallback = object : PrebookCancelController.PrebookCancelCallback() {
        override fun onSuccess(offerId: String, responseData: PrebookCancelRequest.ResponseData) {
            // Removing the offer locally avoids a refetch. The call that follows re-evaluates the
            // empty view, which appears if this was the last offer, because isEmpty is already
            // true after the first load.
            adapter.removeOffer(offerId)
            notifyDelegatesReady()
        }

        override fun onFailure(e: NetworkException?): Boolean {
            DialogHelper.showServerErrorDialog()
            // Reloading after a failed cancel brings the list back in line with the server,
            // whatever state the offer is now in.
            refreshList()
            return super.onFailure(e)
        }
    }
    
    
    override val adapter = FutureRideAdapter(itemClickListener)
    
    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_history_view)
    }
    
    override fun onItemsReceived(items: List<Journey>?) {
        super.onItemsReceived(items)
        // The whole list arrives at once, so no further page is requested
        isEmpty = true
    }

    override fun loadPage(offset: Int, maxItems: Int) {
        // Offset and maxItems are ignored, because the controller fetches the full list.
        PrebookListController(activity, listCallback).fetch()
    }

    override fun configureEmptyView(view: ZeroView) {
        view.setImage(R.drawable.zero_ride_future)
        view.setTitle(R.string.zero_ride_future)
    }

    private fun refreshList() {
        // Clearing the adapter first makes loadNextPage request from offset 0, since it uses
        // adapter.itemCount as the offset.
        adapter.clearItems()
        loadNextPage()
    }

    private fun showCancelDialog(offerId: String) {
        DialogFactory.createPrebookCancelDialog { confirmed ->
            if (confirmed) {
                PrebookCancelController(activity, cancelCallback)
                        .cancel(offerId)
            }
        }.show(fragmentManager, DialogFactory.DialogType.PREBOOK_CANCEL.toString())
    }

}
