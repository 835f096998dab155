/*
 * Shows a full-screen out-of-service view, built in code, that invites the user to vote. Unlike
 * OutOfServiceFragment, it sets no action text, click listener or analytics event.
 */
package com.zalretro.passenger.ui.fragment.zero

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.ZeroView
import fr.airweb.lestaxisbleus.R

/**
 * Zero screen displayed when the service is out of service, inviting the user to vote.
 *
 * @see ZeroView
 */
class OutOfServiceVoteFragment : BasePassengerFragment() {

    override val title: String
        get() = ""

    /**
     * 0 because the view is created in inflateView instead.
     */
    override val layoutId: Int
        get() = 0

    override val isFullscreen: Boolean
        get() = true

    override val menuResId: Int
        get() = R.drawable.icon_cancel_dark

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = ZeroView(activity)
        // Only the image, title and description are passed, so there is no action text, and
        // tapping the view does nothing.
        view.setContent(R.drawable.zero_out_of_service_vote,
                R.string.out_of_service_vote_title,
                R.string.out_of_service_vote_description)
        return view
    }

}
