/*
 * Initializes the Zendesk SDK and then sets its identity and support configuration, reporting to
 * an optional callback of type f. initializeZendesk registers activity and starts
 * ZendeskConfig.init with URL, app id and OAuth values read from string resources; the SDK answers
 * through zendeskCallback. On success, completeInitialization applies identity only when hasUser
 * is true and otherwise reports an error. SDK errors are forwarded directly. Activity is
 * unregistered on every outcome.
 */
package com.zalretro.passenger.controller.zendesk

import android.content.Context
import android.support.annotation.MainThread
import com.zalretro.common.model.User2
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.config.ConfigRequest
import com.zalretro.passenger.config.DebugConfig
import com.zalretro.passenger.util.PassengerUtils
import com.zalretro.passenger.util.shared.support.SupportRequestConfiguration
import com.zendesk.service.ErrorResponse as a_2
import com.zendesk.service.ErrorResponseAdapter as b_2
import com.zendesk.service.ZendeskCallback as f
import com.zendesk.sdk.network.impl.ZendeskConfig
import fr.airweb.lestaxisbleus.R

open class ZendeskInitializer @MainThread constructor(context: Context?, val callback: f<String>?) : BaseRequestController<ConfigRequest, ConfigRequest.ResponseData>(context) {

    private var user: User2? = null

    @MainThread
    fun initForUser(user: User2?) {
        this.user = user
        initializeZendesk(context)
    }

    @MainThread
    protected fun initializeZendesk(context: Context?) {
        registerActivity()
        // A null context means the resource strings cannot be read, so the failure is reported at
        // once without calling the SDK.
        if (context != null) {
            ZendeskConfig.INSTANCE.init(context, context.getString(R.string.zendesk_url), context.getString(R.string.zendesk_appid), context.getString(R.string.zendesk_oauth),
                zendeskCallback
            )
        } else {
            unregisterActivity()
            callback?.onError(b_2("Failed to init. Zendesk - could not load strings from context."))
        }
    }

    private val zendeskCallback = object : f<String>() {
        @MainThread
        override fun onSuccess(result: String) {
            completeInitialization(result)
        }

        @MainThread
        override fun onError(errorResponse: a_2) {
            unregisterActivity()
            callback?.onError(errorResponse)
        }
    }

    @MainThread
    private fun completeInitialization(result: String) {
        // A missing identity is reported as an error even though the SDK itself initialized.
        if (hasUser()) {
            if (DebugConfig.isDebugEnabled) {
                com.zendesk.logger.Logger.setLoggable(true)
            }
            ZendeskConfig.INSTANCE.setCustomFields(ArrayList())
            ZendeskConfig.INSTANCE.setContactConfiguration(SupportRequestConfiguration())

            applyIdentity();

            callback?.onSuccess(result)
        } else {
            callback?.onError(b_2("Failed to init. Zendesk - Null user."))
        }
        unregisterActivity()
    }

    /**
     * hasUser and applyIdentity are open so a subclass can identify the user another way.
     */
    open protected fun hasUser(): Boolean {
        return user != null
    }

    open protected fun applyIdentity() {
        // The !! depends on completeInitialization calling hasUser first, which in this class
        // checks user for null.
        ZendeskConfig.INSTANCE.setIdentity(PassengerUtils.JourneyStateResolver.createUserIdentity(user!!))
    }
}
