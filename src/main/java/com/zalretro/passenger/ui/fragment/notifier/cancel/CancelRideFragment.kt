/*
 * Base for full-screen ride cancellation confirmations. It loads Args (amount and currency code)
 * from the fragment arguments before the base onCreate runs, and subclasses read them through
 * getData to build their texts. Confirming sets result 525 on the host activity, finishes it and
 * logs a cancel event. With the event bus enabled, a journey change that leaves the active group
 * outside its cancelable state closes the screen.
 */
package com.zalretro.passenger.ui.fragment.notifier.cancel

import android.os.Bundle
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.passenger.ride.events.JourneyEvents
import com.zalretro.passenger.ui.activity.notifier.NotifierUserActivity
import com.zalretro.passenger.ui.fragment.notifier.NotifierFragment
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

abstract class CancelRideFragment : NotifierFragment() {

    /**
     * The default values give Args a no-argument constructor, which the Class.newInstance fallback
     * in onCreate needs.
     */
    class Args(var amount: Int = 0, var currencyCode: String? = null) : NotifierUserActivity.FragmentArgs()

    private var args: Args? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Falls back to default arguments; closes the screen if none could be built
        val fallback = Args::class.java.newInstance()
        var newArguments = SharedObjectHelper.getSharedObjectFromBundle<Args>(arguments) ?: fallback
        if (newArguments == null) {
            Logger.error("Data was null")
            finishActivity()
            newArguments = Args::class.java.newInstance()
        }
        args = newArguments
        super.onCreate(savedInstanceState)
    }

    override fun getScreenEventId(): Int =
        R.string.anl_screen_cancel_ride

    override fun getRetryEventId(): Int =
        R.string.anl_event_cancel_cancel_ride

    override val isFullscreen: Boolean get() = true

    override fun isEventBusEnabled(): Boolean = true

    override fun getIconResId(): Int {
        return R.drawable.vector_common_failure
    }
    override fun onConfirmClicked() {
        activity?.apply {
            setResult(525)
            finish()
        }
        // The event is still sent after finish is requested, because finish does not end this
        // method.
        AnalyticsTracker.trackEvent(R.string.anl_event_cancel_ride)

    }

    fun onEvent(event: JourneyEvents.JourneyChanged) {
        val group = event.journey
        // A null journey leaves the screen open; only a known journey that can no longer be
        // cancelled closes it.
        if (group != null && !group.isActiveGroupInCancelableState()) {
            finishActivity()
        }
    }

    protected fun getData(): Args {
        return args ?: Args()
    }
}
