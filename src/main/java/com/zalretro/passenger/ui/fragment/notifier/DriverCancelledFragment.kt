/*
 * Notifier screen shown after the driver cancels the ride; it gives NotifierFragment the title,
 * message, retry label, failure icon and analytics ids to render, and its confirm button opens the
 * booking flow again before closing the current activity.
 */
package com.zalretro.passenger.ui.fragment.notifier

import com.zalretro.passenger.ui.activity.booking.BookingActivity
import fr.airweb.lestaxisbleus.R

class DriverCancelledFragment : NotifierFragment() {

    override fun unregisterEventBus(): String =
        getString(R.string.cancel_driver_cancelled_title)

    override fun getPoolOfferListener(): String =
        getString(R.string.cancel_driver_cancelled_message)

    override fun getConfirmText(): String =
        getString(R.string.cancel_driver_cancelled_button_try_again)

    override fun getScreenEventId(): Int =
        R.string.anl_screen_journey_canceled

    override fun getRetryEventId(): Int =
        R.string.anl_screen_journey_canceled_retry

    override fun getIconResId(): Int {
        return R.drawable.vector_common_failure
    }

    override fun onConfirmClicked() {
        BookingActivity.startBooking(activity)
        finishActivity()
    }

}
