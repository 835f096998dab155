package com.zalretro.common.util.gcm

import android.content.Intent
import com.google.android.gms.iid.InstanceIDListenerService

/**
 * Starts the app's registration service when the push token has to be fetched again.
 */
abstract class InstanceIdListenerService(private val registrationServiceClass: Class<*>) : InstanceIDListenerService() {

    override fun onTokenRefresh() {
        startService(Intent(this, registrationServiceClass))
    }
}
