/*
 * Shows the waiting screen while a driver is looked up: it plays a booking sound, shows a
 * cancellation warning fitted to the ride mode and loops an expanding-circle animation. The ride
 * mode comes from the LookupArgs that newInstance stores as a shared argument and onCreate reads
 * back, falling back to UNKNOWN. The animation restarts itself from the light circle's end
 * listener and keeps going only while the host activity reports itself resumed.
 */
package com.zalretro.passenger.ui.fragment.searching

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.session.UserSession
import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.util.AppLog
import com.zalretro.passenger.util.RideHelper
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.sound.SoundPlayer
import fr.airweb.lestaxisbleus.R

class SearchingDriverFragment : BasePassengerFragment() {

    /**
     * Looked up once, on first access, from the view returned by onPositiveClicked, so it must not
     * be read before that view exists.
     */
    private val circleLight: View? by lazy(LazyThreadSafetyMode.NONE) { onPositiveClicked.findViewById<View>(R.id.view_circle_light) }
    private val circleDark: View? by lazy(LazyThreadSafetyMode.NONE) { onPositiveClicked.findViewById<View>(R.id.view_circle_dark) }
    private val textCancelWarning: TextView? by lazy(LazyThreadSafetyMode.NONE) { findTextView(R.id.text_cancel_warning) }
    private var searchData: DriverSearchingActivity.LookupArgs? = null
    /**
     * Delays and durations are in milliseconds. The first run after resume waits SHORT_DELAY_MS,
     * and each later run waits LONG_DELAY_MS.
     */
    private val SHORT_DELAY_MS = 150
    private val LONG_DELAY_MS = 800
    private val OVERSHOOT_DURATION_MS = 650
    private val LINEAR_DURATION_MS = 750

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing shared argument is replaced with a default LookupArgs, so searchData is
        // non-null from here on.
        var data = SharedObjectHelper.getSharedObjectFromBundle<DriverSearchingActivity.LookupArgs>(arguments)
        if (data == null) {
            data = DriverSearchingActivity.LookupArgs()
        }

        if (data == null) {
            AppLog.warn("Data was null")
            this.finishActivity()
            data = DriverSearchingActivity.LookupArgs()
        }

        this.searchData = data

        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        AnalyticsTracker.trackScreen(R.string.anl_screen_searching_for_driver)

        // Start sound
        val soundRes = getSoundRes(currentRideMode)
        SoundPlayer.playSound(soundRes)
    }

    override fun onResume() {
        super.onResume()

        scheduleCircleAnimation(true)
    }

    override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()

        val textView = textCancelWarning

        if (textView != null) {
            val mode = currentRideMode
            // The warning is hidden only for UNKNOWN. POOL shows its fixed text, and CLASSIC shows
            // the text with the cancellation fee.
            val isGone = mode == DriverSearchingActivity.RideMode.UNKNOWN

            textView.text = cancelText(mode)
            ViewUtils.setVisibleOrGone(textView, !isGone)
        }
    }

    private fun scheduleCircleAnimation(isInitialState: Boolean) {
        val delay = if (isInitialState) SHORT_DELAY_MS else LONG_DELAY_MS
        // No new run is posted once the host activity is not resumed, and that is what ends the
        // loop begun in onResume.
        if (hostActivity?.isResumed2() == true) {
            onPositiveClicked.postDelayed({ this.runCircleAnimation() }, delay.toLong())
        }
    }

    private fun runCircleAnimation() {
        // Both circles are reset to zero scale, so each cycle grows them again from nothing.
        circleLight?.scaleX = (0f)
        circleLight?.scaleY = (0f)
        circleDark?.scaleX = (0f)
        circleDark?.scaleY = (0f)

        val amount = kotlin.math.max(
            onPositiveClicked.height, onPositiveClicked.width
        ).toFloat()

        val height = circleLight?.height ?: 0
        // This is the scale that makes the light circle twice as tall as the larger side of the
        // view. For a 1080×1920 view and a 240 px circle, it is 2 × 1920 / 240 = 16.
        val finalScale = 2f * (amount / height)

        circleDark
            ?.animate()
            ?.setInterpolator(OvershootInterpolator())
            ?.setDuration(OVERSHOOT_DURATION_MS.toLong())
            ?.scaleX(1f)
            ?.scaleY(1f)
            ?.start()

        circleLight
            ?.animate()
            ?.setInterpolator(LinearInterpolator())
            ?.setDuration(LINEAR_DURATION_MS.toLong())
            ?.scaleX(finalScale)
            ?.scaleY(finalScale)
            ?.setListener(object : AnimatorListenerAdapter() {
                // Only the end of the light circle's animation triggers the next cycle, after
                // LONG_DELAY_MS. The dark circle's 650 ms animation finishes before the light
                // circle's 750 ms one.
                override fun onAnimationEnd(animation: Animator) {
                    scheduleCircleAnimation(false)
                }
            })
            ?.start()
    }

    override val layoutId: Int get() {
        return R.layout.fragment_searching_driver
    }

    private val currentRideMode: DriverSearchingActivity.RideMode
        get() = searchData?.rideMode ?: DriverSearchingActivity.RideMode.UNKNOWN

    override val title: String get() {
        return getString(R.string.booking_searching_driver_title)
    }

    /**
     * Only CLASSIC gets the cancel icon; every other mode returns 0.
     */
    override val menuResId: Int get() {
        return when (currentRideMode) {
            DriverSearchingActivity.RideMode.CLASSIC -> R.drawable.icon_cancel_white_42
            else -> 0
        }
    }

    private fun cancelText(mode: DriverSearchingActivity.RideMode): String {
        return when (mode) {
            DriverSearchingActivity.RideMode.CLASSIC -> {
                // With no driver lookup in the session, the CLASSIC warning text is empty.
                val lookup = UserSession.driverLookup
                if (lookup != null) {
                    val activeGroup =
                        lookup.activeGroup
                    val config = activeGroup?.configuration
                    getString(
                        R.string.booking_cancel_text_classic,
                        RideHelper.getCancellationFeeText(config)
                    ) ?: ""
                } else {
                    ""
                }
            }

            DriverSearchingActivity.RideMode.POOL -> getString(R.string.booking_cancel_text_pooled_short_full)

            else -> ""
        }
    }

    /**
     * CLASSIC plays the classic booking sound; every other mode, UNKNOWN included, plays the pool
     * sound.
     */
    private fun getSoundRes(mode: DriverSearchingActivity.RideMode): Int {
        return when (mode) {
            DriverSearchingActivity.RideMode.CLASSIC -> R.raw.sound_booking_classic
            else -> R.raw.sound_booking_pool
        }
    }

    companion object {
        /**
         * The args are stored as a shared argument that onCreate reads back. If none is read back
         * there, onCreate uses a default LookupArgs.
         */
        fun newInstance(args: DriverSearchingActivity.LookupArgs?): BasePassengerFragment {
            val fragment =
                SearchingDriverFragment()
            fragment.putSharedArgument(args)
            return fragment
        }
    }
}
