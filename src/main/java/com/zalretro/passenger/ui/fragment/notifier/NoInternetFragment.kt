/*
 * Non-fullscreen notifier for a lost connection; its retry button restarts the app from the splash
 * screen and finishes the host activity. Because it enables the event bus, a ProfileEvents.Reset
 * event takes that same restart path.
 */
package com.zalretro.passenger.ui.fragment.notifier

import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.ride.events.ProfileEvents
import fr.airweb.lestaxisbleus.R

class NoInternetFragment : NotifierFragment() {

    override val isFullscreen: Boolean get() = false

    override fun isEventBusEnabled(): Boolean = true

    /**
     * Delivered through the event bus enabled above; a profile reset restarts from splash exactly
     * as the retry button does.
     */
    fun onEvent(event: ProfileEvents.Reset) {
        finishApp()
    }

    override fun unregisterEventBus(): String {
        return getString(R.string.cancel_no_internet_headline).orEmpty()
    }

    override fun getPoolOfferListener(): String {
        return getString(R.string.cancel_no_internet_message).orEmpty()
    }

    override fun getConfirmText(): String {
        return getString(R.string.generic_try_again).orEmpty()
    }

    override fun getScreenEventId(): Int =
        R.string.anl_screen_no_internet

    override fun getIconResId(): Int {
        return R.drawable.vector_common_failure
    }

    override fun onConfirmClicked() {
        finishApp()
    }

    private fun finishApp() {
        SplytApplication.getInstance().openSplash()
        activity?.finish()
    }

}
