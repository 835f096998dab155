/*
 * Supplies SplytGcmRegistrationIntentService as the service class to the InstanceIdListenerService
 * base.
 */
package com.zalretro.passenger.util.gcm

import com.zalretro.common.util.gcm.InstanceIdListenerService

class SplytInstanceIDListenerService : InstanceIdListenerService(SplytGcmRegistrationIntentService::class.java)
