/*
 * Stores a newly received GCM token and then stops the service.
 */
package com.zalretro.passenger.util.gcm

import com.zalretro.common.util.gcm.RegistrationIntentService
import com.zalretro.passenger.cache.ApplicationStateCache
import fr.airweb.lestaxisbleus.R

class SplytGcmRegistrationIntentService : RegistrationIntentService(R.string.gcm_authorised_sender_id) {

    override fun onTokenReceived(token: String?) {
        // Only a non-null token that differs from the cached one clears the submitted flag, so
        // receiving the same token again does not mark it as unsent.
        if (token != null && token != ApplicationStateCache.gcmToken) {
            ApplicationStateCache.setGcmToken(token)
            ApplicationStateCache.setHaveSubmittedPushToken(false)
        }
        stopSelf()
    }

}
