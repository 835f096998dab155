/*
 * Receives GCM push callbacks: incoming messages are logged and turned into a SplytNotification,
 * which is posted on the default EventBus inside a NotificationEvent, while send results, send
 * errors and deleted-message notices are only logged.
 */
package com.zalretro.passenger.util.gcm

import android.os.Bundle
import com.google.android.gms.gcm.GcmListenerService
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.passenger.controller.NotificationController
import com.zalretro.passenger.notification.SplytNotification
import com.zalretro.passenger.util.Logger
import de.greenrobot.event.EventBus

class SplytGcmListenerService : GcmListenerService() {

    override fun onMessageReceived(msgFrom: String?, data: Bundle?) {
        Logger.log("Received message [from: $msgFrom][data: $data]")
        // The base service calls this off the main thread, so building the notification and
        // posting the event are moved onto the main thread.
        MainThreadHelper.postToMainThread {
            val notification = SplytNotification.fromGcm(msgFrom, data)
            EventBus.getDefault().post(NotificationController.NotificationEvent(notification))
        }
    }

    override fun onMessageSent(msgId: String?) {
        Logger.log("GCM, onMessageSent() - [msgId: $msgId]")
    }

    override fun onSendError(msgId: String?, error: String?) {
        Logger.log("GCM, onSendError() - [msgId: $msgId][error: $error]")
    }

    override fun onDeletedMessages() {
        Logger.log("GCM, onDeletedMessages()")
    }

}
