/*
 * Shows the no-show screen for a ride by launching itself through
 * NotifierUserActivity.createIntentFor, with the screen state chosen from the ride type. A ride
 * can be shown directly or read back from AppConfig, where showNoShow stores it. From onCreate
 * until onStop, NotificationType.isNoShowChangeScreenDisable is true. Leaving through
 * exitOrPopBack or the home button clears the stored ride through runDeferred, so a later
 * tryShowNoShow finds nothing and returns false.
 */
package com.zalretro.passenger.ui.activity.notifier

import android.content.Context
import android.os.Bundle
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.notification.NotificationType
import com.zalretro.passenger.ui.fragment.noshow.fee.BaseNoShowFragment
import com.zalretro.passenger.util.AppConfig

class NoShowActivity : NotifierUserActivity() {

    companion object {

        /**
         * Returns true when a stored ride exists and its launch has been posted to the main
         * thread, so the activity starts after this call returns; false means nothing is shown.
         */
        fun tryShowNoShow(context: Context): Boolean {
            val journey = AppConfig.getNotShowScreenJourney()
            return if (journey != null) {
                MainThreadHelper.postToMainThread {
                    startNoShow(context, journey)
                }
                true
            } else {
                false
            }
        }

        fun showNoShow(context: Context, journey: Ride) {
            AppConfig.setNotShowScreenJourney(null)
            AppConfig.setNotShowScreenJourney(journey)
            startNoShow(context, journey)
        }

        private fun startNoShow(context: Context, journey: Ride) {
            // Classic rides map to NO_SHOW_CLASSIC and every other ride maps to NO_SHOW_SPLYT; the
            // ride itself reaches the fragment inside BaseNoShowFragment.Arguments.
            val state = if (journey.isClassic()) NotifierState.NO_SHOW_CLASSIC else NotifierState.NO_SHOW_SPLYT
            val args = BaseNoShowFragment.Arguments(journey)
            context.startActivity(NotifierUserActivity.createIntentFor(NoShowActivity::class.java, context, state, args))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotificationType.isNoShowChangeScreenDisable = true
    }

    override fun onStop() {
        super.onStop()
        NotificationType.isNoShowChangeScreenDisable = false
    }

    fun runDeferred() {
        AppConfig.setNotShowScreenJourney(null)
    }

    override fun exitOrPopBack(go: Boolean) {
        super.exitOrPopBack(go)
        runDeferred()
    }

    override fun onHomePressed() {
        super.onHomePressed()
        runDeferred()
    }

}
