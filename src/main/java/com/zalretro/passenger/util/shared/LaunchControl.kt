/*
 * Picks and starts the one screen the app opens with, based on the app configuration and the
 * cached application state read in launch. An update requirement comes first. An authenticated
 * passenger is then routed by registration progress, activity or outstanding payment, and anyone
 * else goes to a login or sign-up flow. For an active passenger, the launching activity's intent
 * data and extras are forwarded to the booking screen, along with launch parameters that a
 * BookingListener may fill in first. A passenger who fits none of these cases ends the call with
 * UserSuspendedException instead of a started screen.
 */
package com.zalretro.passenger.util.shared

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.cache.ApplicationConfigCache
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.config.DebugConfig
import com.zalretro.passenger.model2.PassengerStatus
import com.zalretro.passenger.ui.activity.UpdateRequiredActivity
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.activity.old.OldLoginActivity
import com.zalretro.passenger.ui.activity.old.OldRegistrationActivity
import com.zalretro.passenger.ui.activity.onboarding.OnBoardingActivity
import com.zalretro.passenger.ui.activity.payment.PaymentOutstandingActivity
import com.zalretro.passenger.ui.activity.registration.RegistrationActivity
import com.zalretro.passenger.ui.activity.registration.SignUpActivity
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker

class LaunchControl(private val context: Context) {

    /**
     * Only an Activity context has a launching intent; for any other context the empty Intent
     * gives null data and extras, so nothing is forwarded to the booking screen.
     */
    private val launchIntent: Intent
        get() = if (context is Activity) {
            context.intent
        } else {
            Intent()
        }

    /**
     * Returns true whenever it returns normally; a missing passenger or an unmatched status throws
     * UserSuspendedException, which callers can catch as LaunchException.
     */
    fun launch(bookingListener: BookingListener?): Boolean {
        val appState = ApplicationStateCache.get()

        // Checks whether the app config requires an app update.
        if (SplytApplication.instance.needsUpdate(ApplicationConfigCache.get())) {
            val activity = Intent(context, UpdateRequiredActivity::class.java)
            context.startActivity(ViewUtils.addClearTopFlag(activity))
        } else if (appState.hasAuthenicatedUser()) {
            Logger.d("LaunchControl -> We have a authenticated user, checking status.")

            // An authenticated state without a passenger object is handled the same way as a
            // suspended user.
            val passenger = appState.passenger ?: throw UserSuspendedException()

            // Sets the passenger ID as the Google Analytics client ID and the AppsFlyer customer
            // user ID.
            AnalyticsTracker.setScreenName(passenger.id)

            // Registration status is checked before isActive, so a passenger still registering
            // goes to registration even if isActive is also true.
            if (passenger.status.isDuringRegistration) {
                val activityClass: Class<out Activity>

                if (DebugConfig.isNewLoginEnable) {
                    activityClass = RegistrationActivity::class.java
                } else {
                    activityClass = OldRegistrationActivity::class.java
                }

                context.startActivity(ViewUtils.addClearTopFlag(Intent(context, activityClass)))
            } else if (passenger.isActive) {
                val launchParams = BookingActivity.LaunchParams()

                // The listener runs before the params are attached to the intent below, so
                // anything it sets on them reaches BookingActivity.
                if (bookingListener != null) {
                    bookingListener.onBookingPrepared(launchParams)
                }

                val bookingIntent = ViewUtils.addClearTopFlag(Intent(context, BookingActivity::class.java))
                // Copying data and extras lets a deep link or notification payload that opened the
                // app carry through to booking.
                val launchIntentData = launchIntent.data

                if (launchIntentData != null) {
                    bookingIntent.data = launchIntentData
                }

                val launchIntentExtras = launchIntent.extras

                if (launchIntentExtras != null) {
                    bookingIntent.putExtras(launchIntentExtras)
                }

                SharedObjectHelper.putSharedObject(bookingIntent, launchParams)
                context.startActivity(bookingIntent)
            } else if (passenger.status === PassengerStatus.OUTSTANDING_PAYMENT) {
                context.startActivity(
                    ViewUtils.addClearTopFlag(
                        Intent(
                            context,
                            PaymentOutstandingActivity::class.java
                        )
                    )
                )
            } else {
                throw UserSuspendedException()
            }
        } else {
            Logger.d("LaunchControl -> No authenticated user, showing login activity.")
            // The session is reset before any login screen is shown, so no state from a previous
            // user remains.
            SplytApplication.instance.resetSession()

            val activityClass: Class<out Activity>

            // With the new login enabled, sign-up availability decides between SignUpActivity and
            // OnBoardingActivity; otherwise the old login is always used.
            if (DebugConfig.isNewLoginEnable) {
                if (AppConfig.isSignUpAvailable) {
                    activityClass = SignUpActivity::class.java
                } else {
                    activityClass = OnBoardingActivity::class.java
                }
            } else {
                activityClass = OldLoginActivity::class.java
            }

            context.startActivity(
                ViewUtils.addClearTopFlag(
                    SharedObjectHelper.createIntentWithSharedObject(
                        context,
                        activityClass,
                        null
                    )
                )
            )
        }

        return true
    }

    interface BookingListener {
        fun onBookingPrepared(launchParams: BookingActivity.LaunchParams)
    }

    /**
     * The internal constructor limits creating these exceptions to this module, while callers
     * elsewhere can still catch them.
     */
    open class LaunchException internal constructor() : Exception()

    class UserSuspendedException internal constructor() : LaunchControl.LaunchException()
}
