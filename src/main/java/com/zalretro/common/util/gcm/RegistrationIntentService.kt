package com.zalretro.common.util.gcm

import android.app.IntentService
import android.content.Intent
import android.util.Log
import com.google.android.gms.iid.InstanceID
import java.io.IOException

/**
 * Gets the push token for the sender id (a string resource) and hands it to [onTokenReceived], null when
 * none can be had.
 */
abstract class RegistrationIntentService(private val senderIdRes: Int) : IntentService("RegistrationIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        val token = try {
            InstanceID.getInstance(this).getToken(getString(senderIdRes), "GCM", null)
        } catch (e: IOException) {
            Log.w("RegistrationIntentService", "No push token", e)
            null
        }
        onTokenReceived(token)
    }

    abstract fun onTokenReceived(token: String?)
}
