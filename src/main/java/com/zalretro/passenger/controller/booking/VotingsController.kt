/*
 * Fetches the list of votings once per resume cycle, on the first journey state change. An empty
 * list refreshes the fragment, and any other result opens VotingActivity. The votingsLoaded flag
 * gates the fetch: it starts true, is cleared when a request is sent, and is set back to true on
 * pause.
 */
package com.zalretro.passenger.controller.booking

import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.controller.voting.GetVotingsController
import com.zalretro.passenger.controller.network.booking.voting.GetVotingsRequest
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.activity.booking.VotingActivity
import com.zalretro.passenger.ui.fragment.AbstractMapFragment
import fr.airweb.lestaxisbleus.R

class VotingsController(bookingActivity: BookingActivity) : BookingModeController(bookingActivity) {

    private val listener: GetVotingsRequest.Listener = object : GetVotingsRequest.Listener() {
        override fun onSuccess(responseData: GetVotingsRequest.ResponseData) {
            var votings = responseData.votings
            // A null list yields -1 rather than 0, so it also goes to VotingActivity.
            if ((if (votings != null) votings.size else -1) == 0) {
                refreshFragment()
            } else {
                VotingActivity.start(bookingActivity, votings)
            }
        }

        override fun onFailure(e: NetworkException?): Boolean {
            // A failed request only triggers the app-wide no-internet notice; the flag stays false
            // until the next pause.
            SplytApplication.getInstance().notifyNoInternet()
            return true
        }

    }
    private var votingsLoaded: Boolean = true

    override fun onInit() {
        super.onInit()
        // The camera is centered on the current location with no callback after the move.
        fragment.centerOnCurrentLocation(null as AbstractMapFragment.CameraMoveCallback?)
    }

    @Synchronized
    override fun syncJourneyState() {
        // Synchronized delegation means concurrent sync calls cannot both see the flag as true and
        // send two requests.
        onJourneyStateChanged()
    }

    override fun onJourneyStateChanged() {
        super.onJourneyStateChanged()
        if (this.votingsLoaded) {
            this.votingsLoaded = false
            GetVotingsController(context, listener).fetchVotings()
        }
    }

    override fun onPause() {
        super.onPause()
        this.votingsLoaded = true
    }

    override val titleResId: Int get() {
        return R.string.anl_screen_journey_voting
    }

    override val defaultResult: Int get() {
        return R.menu.menu_booking_on_board
    }

    companion object
}
