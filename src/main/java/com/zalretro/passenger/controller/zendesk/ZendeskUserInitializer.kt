/*
 * Identifies the Zendesk user by an email address instead of a user object. initForEmail stores
 * the address and reruns the base initialization. The overridden hooks treat a non-empty address
 * as a user and set an email identity.
 */
package com.zalretro.passenger.controller.zendesk

import android.content.Context
import android.support.annotation.MainThread
import com.zalretro.passenger.util.PassengerUtils
import com.zendesk.service.ZendeskCallback as f
import com.zendesk.sdk.network.impl.ZendeskConfig

class ZendeskUserInitializer @MainThread constructor(context: Context?, callback: f<String>?) : ZendeskInitializer(context, callback) {

    private var userEmail = ""

    @MainThread
    fun initForEmail(userEmail: String) {
        this.userEmail = userEmail
        initializeZendesk(context)
    }

    override fun hasUser(): Boolean {
        return userEmail.isNotEmpty()
    }

    override fun applyIdentity() {
        ZendeskConfig.INSTANCE.setIdentity(PassengerUtils.JourneyStateResolver.createEmailIdentity(userEmail))
    }
}
