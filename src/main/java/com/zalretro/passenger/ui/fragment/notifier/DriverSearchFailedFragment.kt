/*
 * Notifier shown when a driver lookup finds nobody. It reads DriverSearchingActivity.LookupArgs
 * from the fragment arguments before the base onCreate runs, and the ride mode in those args
 * decides whether the retry button appears. Retry and back each set their own result code on the
 * host activity and finish it. Every pause clears the driver-not-found flag in AppConfig.
 */
package com.zalretro.passenger.ui.fragment.notifier

import android.os.Bundle
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.Logger
import fr.airweb.lestaxisbleus.R

class DriverSearchFailedFragment : NotifierFragment() {

    private var lookupArgs: DriverSearchingActivity.LookupArgs? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Falls back to default arguments; closes the screen if none could be built
        val fallback = DriverSearchingActivity.LookupArgs::class.java.newInstance()
        var newArguments = SharedObjectHelper.getSharedObjectFromBundle<DriverSearchingActivity.LookupArgs>(arguments) ?: fallback
        if (newArguments == null) {
            Logger.error("Data was null")
            finishActivity()
            newArguments = DriverSearchingActivity.LookupArgs::class.java.newInstance()
        }
        lookupArgs = newArguments
        super.onCreate(savedInstanceState)
    }

    override fun unregisterEventBus(): String = getString(R.string.booking_searching_driver_failed_title)

    override fun getConfirmText(): String = getString(R.string.generic_try_again)

    override fun getPoolOfferListener(): String = getString(R.string.booking_searching_driver_failed_intro)

    override fun getIconResId(): Int {
        return R.drawable.vector_common_failure
    }

    override fun shouldShowConfirmButton(): Boolean {
        // This is also true when lookupArgs is null, because null is not equal to UNKNOWN, so only
        // an explicit UNKNOWN mode hides the retry button.
        return lookupArgs?.rideMode != DriverSearchingActivity.RideMode.UNKNOWN
    }

    override fun getScreenEventId(): Int =
        R.string.anl_screen_driver_not_found

    override fun onConfirmClicked() {
        // Retry reports 890 to the caller while back reports 653, so the caller can tell the two
        // exits apart.
        activity?.setResult(890)
        activity?.finish()
    }

    override fun onBackPressed(hasToast: Boolean): Boolean {
        activity?.setResult(653)
        activity?.finish()
        // The base handler still runs after the host is finished; this class keeps the default
        // retry event id of -1, so no retry screen is tracked.
        return super.onBackPressed(hasToast)
    }

    override fun onPause() {
        super.onPause()
        // The flag is reset after the base pause handling, each time this screen leaves the
        // foreground.
        AppConfig.setDriverNotFound(false)
    }
}
