/*
 * Shows a full-screen help page with three entry points into the imported support SDK: the FAQ
 * screen, a contact form and the list of the user's requests. notifyDelegatesInit wires the three
 * click listeners after its super call, using views looked up in rootView, and each resume logs
 * the help screen to analytics.
 */
package com.zalretro.passenger.ui.fragment.help

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity
import com.zendesk.sdk.requests.RequestActivity
import com.zendesk.sdk.support.SupportActivity
import fr.airweb.lestaxisbleus.R

class HelpFragment : BasePassengerFragment() {
    override val layoutId: Int
        get() = R.layout.fragment_help

    override val title: String
        get() = getString(R.string.help_title)

    /**
     * Returns the resource id of the platform's transparent color, not a resolved color value, so
     * the inferred type is Int.
     */
    override val statusBarColor get() =  android.R.color.transparent

    override val isFullscreen: Boolean
        get() = true

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)
        // The !! on each lookup makes a layout that lacks any of these three ids fail at once with
        // a NullPointerException rather than leave a dead button.
        val buttonFaq = rootView.findViewById<View>(R.id.view_faqs)!!
        val contactUs = rootView.findViewById<View>(R.id.view_contact_us)!!
        val tickets = rootView.findViewById<View>(R.id.view_tickets)!!
        buttonFaq.setOnClickListener {
            SupportActivity.Builder().show(activity)
        }
        contactUs.setOnClickListener {
            openContactZendesk()
        }
        tickets.setOnClickListener {
            openRequests()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from any of the three support screens logs the help
        // screen again.
        AnalyticsTracker.trackScreen(R.string.anl_screen_help)
    }

    /**
     * Both openers use explicit intents with no extras, so each support screen opens in its own
     * default state.
     */
    private fun openContactZendesk() {
        val intent = Intent(activity, ContactZendeskActivity::class.java)
        startActivity(intent)
    }
    private fun openRequests() {
        val requestActivityIntent = Intent(activity, RequestActivity::class.java)
        startActivity(requestActivityIntent)
    }
}
