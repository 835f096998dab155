/*
 * Turns SPLYT-origin notification events from the default EventBus into system notifications and,
 * unless suppressed, reopens the booking screen. register() must run first so that onEvent is
 * delivered. Each event builds a notification whose tap starts SplashActivity with the
 * notification as a Parcelable extra. suppress() and unsuppress() change a shared counter, and
 * onEvent reads it to decide whether a screen-changing notification also starts BookingActivity
 * from the current activity.
 */
package com.zalretro.passenger.controller

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Parcelable
import android.support.v4.app.NotificationCompat
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.notification.NotificationType
import com.zalretro.passenger.notification.SplytNotification
import com.zalretro.passenger.ui.activity.SplashActivity
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import de.greenrobot.event.EventBus
import fr.airweb.lestaxisbleus.R

object NotificationController {
    /**
     * Counts suppress() calls not yet matched by unsuppress(). The screen switch happens only
     * while this is zero, so two suppress() calls need two unsuppress() calls before switching
     * resumes.
     */
    private var suppressCount = 0

    fun register() {
        EventBus.getDefault().register(this)
    }

    fun onEvent(event: NotificationEvent) {
        var urgent = false
        var notification = event.notification
        // Events from any other origin are ignored entirely.
        if (notification.origin === SplytNotification.NotificationOrigin.SPLYT) {
            if (!SplytApplication.instance.isInBackground()) {
                urgent = true
            }

            var intent = Intent(SplytApplication.instance, SplashActivity::class.java).apply {
                this.putExtra("splyt_notification", notification as Parcelable)
            }
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent
            // and replaces it with one that carries this notification's extra.
            var pendingIntent = PendingIntent.getActivity(SplytApplication.instance, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
            var message=notification.message
            var builder= NotificationCompat.Builder(SplytApplication.instance)
                    .setSmallIcon(R.drawable.icon_emblem_white)
                    .setContentTitle(notification.title)
                    .setContentText(message)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setLights(Color.CYAN, 300, 300)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(message))

            if (urgent) {
                // 1 is the high priority level. It is used only while isInBackground() returns
                // false.
                builder.setPriority(1)
            }

            var notificationManager = SplytApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Posting under notification.id replaces any shown notification with the same id.
            notificationManager.notify(notification.id, builder.build())
            if (this.suppressCount == 0 && NotificationType.isChangeScreenType(notification.type)) {
                var currentActivity = SplytApplication.instance.getCurrentActivity()
                if (currentActivity != null) {
                    BookingActivity.startBookingWithRide(currentActivity, null)
                }
            }
        }
    }

    fun suppress() {
        this.suppressCount++
    }

    fun unsuppress() {
        this.suppressCount--
    }

    class NotificationEvent (  val notification : SplytNotification)
}
