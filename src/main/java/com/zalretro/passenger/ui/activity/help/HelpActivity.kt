/*
 * Shows the help fragment and, when created, sets up the Zendesk support SDK for the current
 * passenger. If that setup fails, the user sees a message, the reason is logged and the screen
 * closes.
 */
package com.zalretro.passenger.ui.activity.help

import android.os.Bundle
import com.zalretro.passenger.controller.zendesk.ZendeskInitializer
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.help.HelpFragment
import com.zalretro.passenger.util.DialogHelper
import com.zalretro.passenger.util.Logger
import com.zendesk.service.ZendeskCallback as f
import fr.airweb.lestaxisbleus.R

class HelpActivity : BaseActivity() {

    override fun createMainFragment(args: Bundle?): HelpFragment {
        return HelpFragment()
    }

    override fun getLayoutResId(): Int
        = R.layout.activity_about

    override fun getDefaultTitle(): String
        = getString(R.string.default_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback property is set up when the activity is constructed, so it already exists
        // by the time onCreate passes it here.
        ZendeskInitializer(this, zendeskCallback).initForUser(currentPassenger)
    }

    private val zendeskCallback = object : f<String>() {
        override fun onSuccess(result: String) {
            // nothing to do once the support SDK is ready
        }

        override fun onError(errorResponse: com.zendesk.service.ErrorResponse) {
            DialogHelper.showMessage(R.string.dialog_support_init_failed)
            Logger.log(false, "Unable to init Zendesk [%s]", null, errorResponse.reason)
            // Closes the help screen after showing the failure message and logging the reason.
            finish()
        }
    }

}
