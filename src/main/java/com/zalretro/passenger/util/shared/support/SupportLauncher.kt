/*
 * Opens the Zendesk contact screen once Zendesk has been initialised for the current passenger.
 * The callback starts the contact activity on success and shows an error dialog on failure, so the
 * screen is never opened without a successful initialisation.
 */
package com.zalretro.passenger.util.shared.support

import android.app.Activity
import android.content.Intent
import com.zalretro.passenger.controller.zendesk.ZendeskInitializer
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.util.DialogHelper
import com.zendesk.service.ErrorResponse as a_2
import com.zendesk.service.ZendeskCallback as f
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity
import fr.airweb.lestaxisbleus.R

object SupportLauncher {
    fun launchSupport(activity: Activity) {
        ZendeskInitializer(activity, SupportInitCallback(activity))
                .initForUser(BasePassengerFragment.passenger)
    }

    class SupportInitCallback(private val activity: Activity) : f<String>() {
        /**
         * The string result is not used; success alone triggers the launch.
         */
        override fun onSuccess(s: String) {
            activity.startActivity(Intent(activity, ContactZendeskActivity::class.java))
        }

        override fun onError(errorResponse: a_2) {
            DialogHelper.instance.showError(R.string.dialog_support_init_failed)
        }
    }

}
