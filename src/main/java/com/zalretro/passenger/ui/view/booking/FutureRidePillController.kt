/*
 * Shows, hides and slides a pill that lets the user pick or clear a future ride time for the
 * current booking. The controller reads the booking, the container size and the fragment manager
 * from a PillHost, and writes the chosen time back into host.booking. Every change from the pill
 * posts RideEvents.Closed and then re-runs updatePill, which decides visibility from pickup,
 * dropoff, a future-booking flag and the operating area. It also reports visibility back through
 * setPillVisible. animatePill does nothing on a view that is not visible, so each entrance makes
 * the view VISIBLE first and then animates.
 */
package com.zalretro.passenger.ui.view.booking

import android.animation.Animator
import android.app.FragmentManager
import android.view.View
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.ride.events.RideEvents
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.ride.model.RideSelection
import com.zalretro.passenger.ui.fragment.dialog.DialogFactory
import com.zalretro.passenger.ui.fragment.dialog.FutureRideDialog
import com.zalretro.passenger.util.animation.AnimatorAdapter
import com.zalretro.passenger.util.animation.AppConfig
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R

/**
 * Controller to display the Future ride Pill.
 */
class FutureRidePillController(val pillView: FutureRidePillView?, val host: PillHost) {
    //FIELDS
    /**
     * The direction to show/hide the pill.
     */
    private val direction: Int

    /**
     * Is the pill hidden. This flag is useful to prevent animations when the pill is hidden from a self translation
     */
    private var hidden: Boolean = false
    /**
     * A tap opens a dialog seeded with the stored time, and cancel clears that time. Both paths
     * save the result into host.booking, post RideEvents.Closed and call updatePill, so the date
     * shown and the visibility are worked out again.
     */
    private val listener = object : FutureRidePillView.ActionListener {
        override fun onTap() {
            val listener = object : FutureRideDialog.FutureRideListener {
                override fun onFutureRideSelected(timestamp: Long?) {
                    AnalyticsTracker.trackEvent(R.string.anl_event_main_screen_timer_selector)
                    host.booking.futureRideTime = timestamp
                    EventBus.getDefault().post(RideEvents.Closed())
                    updatePill()
                }
            }
            DialogFactory.createFutureRideDialog(host.booking.futureRideTime, listener).show(host.fragmentManager, DialogFactory.DialogType.FUTURE.toString())
        }

        override fun onCancel() {
            host.booking.futureRideTime = null
            EventBus.getDefault().post(RideEvents.Closed())
            updatePill()
        }
    }

    init {
        //Set the direction
        direction = if ("bottom" == pillView?.tag) 1 else -1
        //Add listener to the pill actions
        pillView?.onActionListener = listener
    }

    /**
     * Update the pill visibility and animate the entrance or exit of the pill based on booking selection
     */
    fun updatePill() {
        if (pillView != null) {
            val hiddenTranslation = direction * host.container.height
            if (host.booking.getPickup().isNotEmpty && host.booking.getDropoff().isNotEmpty && ChoiceConfiguration.isAllowBookingFuture && RideSelection.isInOperatingArea()) {
                // Animating in only when the pill is not yet visible keeps repeated calls from
                // restarting the entrance.
                if (!isPillVisible()) {
                    hidden = false
                    // The pill must start off-screen and become VISIBLE before animatePill runs,
                    // because animatePill skips views that are not visible.
                    pillView.translationY = hiddenTranslation.toFloat()
                    pillView.visibility = View.VISIBLE
                    host.setPillVisible(true)
                    animatePill(0f, AppConfig.Defaults.pillAnimationDuration(), 0, null)
                }
            } else {
                // The stored time is cleared only inside the operating area. Outside it, the time
                // is kept while the pill hides.
                if (RideSelection.isInOperatingArea()) {
                    host.booking.futureRideTime = null
                }
                // The hidden flag stops a second exit from starting while one is still running.
                // The end callback sets the view GONE and then resets the flag, and from then on
                // isPillVisible is false.
                if (!hidden) {
                    hidden = true
                    animatePill(hiddenTranslation.toFloat(), AppConfig.Defaults.pillAnimationDuration(), 0, Runnable {
                        pillView.visibility = View.GONE
                        host.setPillVisible(false)
                        hidden = false
                    })
                }
            }
            // The date is refreshed on every call, so a time cleared above is shown as cleared.
            pillView.setDate(host.booking.futureRideTime)
        }
    }

    /**
     * Forces the pill to show.
     */
    fun showPill() {
        if (pillView != null && !isPillVisible()) {
            // Unlike updatePill, this starts the pill pillHeight away rather than the full
            // container height, and it uses the entrance duration and delay.
            pillView.translationY = (direction * host.pillHeight).toFloat()
            pillView.visibility = View.VISIBLE
            host.setPillVisible(true)
            animatePill(0f, AppConfig.Defaults.pillEntranceDuration(), AppConfig.Defaults.pillEntranceDelay(), null)
        }
    }

    /**
     * Whether the pill is currently visible.
     */
    fun isPillVisible(): Boolean {
        return pillView != null && ViewUtils.isVisible(pillView)
    }

    /**
     * Animate the pill translation to the desired value.
     */
    fun animatePill(toTranslation: Float, duration: Long, startDelay: Long, runnable: Runnable?) {
        // On a null or invisible view nothing animates and the runnable is never run. Otherwise
        // the runnable runs when the translation ends.
        if (pillView != null && isPillVisible()) {
            pillView.animate().translationY(toTranslation).setDuration(duration).setStartDelay(startDelay).setListener(object : AnimatorAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    runnable?.run()
                }
            }).start()
        }
    }

    //COMMUNICATION
    /**
     * Communication interface for the [FutureRidePillController]
     */
    interface PillHost {
        val container: View

        val booking: RideSelection

        val pillHeight: Int

        val fragmentManager: FragmentManager

        /**
         * Called with true just before an entrance animation, and with false only after the exit
         * animation ends.
         */
        fun setPillVisible(visible: Boolean)
    }
}
