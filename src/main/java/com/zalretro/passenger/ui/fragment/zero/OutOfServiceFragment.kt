/*
 * Builds a full-screen out-of-service view in code from a drawable, title, description and action
 * text, rather than from a layout resource, and shows a cancel icon as its menu resource. It logs
 * an analytics event when created. A tap anywhere on the view logs a second event and forwards to
 * the host's onOutOfServiceActionClicked when the host is a ZeroScreenActivity.
 */
package com.zalretro.passenger.ui.fragment.zero

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalretro.passenger.ui.activity.zero.ZeroScreenActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.ZeroView
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

/**
 * Zero screen displayed when the service is out of service.
 *
 * @see ZeroView
 */
class OutOfServiceFragment : BasePassengerFragment() {

    override val title: String
        get() = ""

    /**
     * 0 because the view comes from inflateView instead of a layout resource.
     */
    override val layoutId: Int
        get() = 0

    override val isFullscreen: Boolean
        get() = true

    override val menuResId: Int
        get() = R.drawable.icon_cancel_dark

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsTracker.trackEvent(R.string.anl_event_out_of_service)
    }

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = ZeroView(activity)
        view.setContent(
                R.drawable.zero_out_of_service,
                R.string.out_of_service_title,
                R.string.out_of_service_description,
                R.string.out_of_service_action_first)
        // The listener covers the whole ZeroView. With any other host activity, the tap is only
        // tracked.
        view.setOnClickListener {
            AnalyticsTracker.trackEvent(R.string.anl_event_out_of_service_looking_forward)
            (activity as? ZeroScreenActivity)?.onOutOfServiceActionClicked()
        }
        return view
    }

}
