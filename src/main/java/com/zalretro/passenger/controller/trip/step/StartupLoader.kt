/*
 * Starts up to four startup requests (app config, user profile, push-token registration and a
 * locale update), each gated by a session or analytics condition. Each listener stores its result
 * or a done flag and then calls tryFinish(), which reports onLoaded with the config and profile
 * results once every started request has answered. Config and profile failures go straight to the
 * delegate's onFailure and leave their result null, so onLoaded is not reached afterwards. Push
 * and locale failures still count as answered.
 */
package com.zalretro.passenger.controller.trip.step

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.analytics.Analytics
import com.zalretro.passenger.controller.network.config.ConfigRequest
import com.zalretro.passenger.controller.network.user.RegisterForPushNotificationsRequest
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest
import com.zalretro.passenger.controller.network.user.UpdateProfileRequest
import com.zalretro.passenger.controller.account.ProfileRetriever
import com.zalretro.passenger.controller.account.ProfileUpdateController
import com.zalretro.passenger.controller.account.PushRegistrationController
import com.zalretro.passenger.controller.config.ConfigController
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.model.PassengerSession as ApplicationState
import com.zalretro.passenger.util.DisplayUtils

class StartupLoader(
    private val context: Context,
    private val delegate: Callback,
    private val forced: Boolean,
) {

    abstract class Callback {
        abstract fun onLoaded(
            configResponse: ConfigRequest.ResponseData?,
            profileResponse: RetrieveProfileRequest.ResponseData?,
        )

        abstract fun onFailure(exception: NetworkException?): Boolean
    }

    val isForced: Boolean
        get() = forced

    private var configResponse: ConfigRequest.ResponseData? = null
    private var profileResponse: RetrieveProfileRequest.ResponseData? = null
    private var pushResponse: RegisterForPushNotificationsRequest.ResponseData? = null
    private var localeRequested = false
    private var localeDone = false

    /**
     * Lazy flags are fixed on first read, so the same values decide both which requests start()
     * sends and what tryFinish waits for.
     */
    private val shouldLoadAppConfig: Boolean by lazy {
        applicationState.hasAuthenicatedUser() ||
            !Analytics.isUserIdentified()
    }

    val shouldLoadUserProfile: Boolean by lazy {
        applicationState.hasSession() &&
            (Analytics.isSessionActive() || isForced)
    }

    /**
     * Depends on shouldLoadUserProfile, so a push token is only registered when the profile is
     * loaded too.
     */
    private val shouldSubmitGcmPushToken: Boolean by lazy {
        shouldLoadUserProfile && ApplicationStateCache.isShouldSubmitToken
    }

    private val applicationState: ApplicationState by lazy {
        ApplicationStateCache.get()
    }

    private val configListener: ConfigRequest.Listener = object : ConfigRequest.Listener() {
        override fun onSuccess(responseData: ConfigRequest.ResponseData) {
            configResponse = responseData
            tryFinish()
        }

        // The delegate's return value is passed straight back to the request, and configResponse
        // stays null.
        override fun onFailure(exception: NetworkException?): Boolean {
            return handleFailure(exception)
        }
    }

    private val profileListener: RetrieveProfileRequest.Listener =
        object : RetrieveProfileRequest.Listener() {
            override fun onSuccess(data: RetrieveProfileRequest.ResponseData?) {
                Analytics.trackProfileLoaded()
                profileResponse = data
                tryFinish()
            }

            override fun onFailure(exception: NetworkException?): Boolean {
                return handleFailure(exception)
            }
        }

    fun start() {
        // Counts started requests only to catch the case where none start. With zero, tryFinish
        // sees every flag unset and calls onLoaded(null, null) at once.
        var requestCount = 0

        if (shouldLoadAppConfig) {
            ConfigController(context, configListener).fetchConfig()
            requestCount++
        }
        if (shouldLoadUserProfile) {
            ProfileRetriever(context, profileListener, true).requestProfile()
            requestCount++
        }
        if (shouldSubmitGcmPushToken) {
            PushRegistrationController(context, pushListener).registerToken(
                ApplicationStateCache.gcmToken
            )
            requestCount++
        }
        if (shouldSubmitLocale()) {
            localeRequested = true
            submitLocale()
            requestCount++
        }
        if (requestCount == 0) {
            tryFinish()
        }
    }

    /**
     * Although declared after start(), this is initialized with the other properties at
     * construction, so it is set before start() uses it.
     */
    private val pushListener: RegisterForPushNotificationsRequest.Listener =
        object : RegisterForPushNotificationsRequest.Listener() {
            override fun onSuccess(data: RegisterForPushNotificationsRequest.ResponseData?) {
                pushResponse = data
                ApplicationStateCache.setHaveSubmittedPushToken(true)
                tryFinish()
            }

            override fun onFailure(exception: NetworkException?): Boolean {
                // A failed registration stores an empty ResponseData so that tryFinish counts push
                // as answered, without marking the token as submitted.
                pushResponse =
                    RegisterForPushNotificationsRequest.ResponseData()
                tryFinish()
                return true
            }
        }

    private val updateListener: UpdateProfileRequest.Listener =
        object : UpdateProfileRequest.Listener() {
            override fun onSuccess(
                request: UpdateProfileRequest,
                data: UpdateProfileRequest.ResponseData?,
            ) {
                // Only success records the locale as submitted in the cache. Failure still sets
                // localeDone, so startup isn't blocked.
                ApplicationStateCache.setLocaleSubmitted(true)
                localeDone = true
                tryFinish()
            }

            override fun onFailure(exception: NetworkException?): Boolean {
                localeDone = true
                tryFinish()
                return true
            }
        }

    /**
     * Unlike the lazy flags, this is re-evaluated on each call, and start() records its answer in
     * localeRequested. It is true whenever the profile is loaded.
     */
    private fun shouldSubmitLocale(): Boolean {
        return shouldLoadUserProfile ||
            (applicationState.hasSession() && ApplicationStateCache.isShouldSubmitLocale(context))
    }

    private fun submitLocale() {
        val languageTag = DisplayUtils.getLanguageTag(context)
        ProfileUpdateController(context, updateListener).updateLocale(languageTag)
    }

    // Reports to the delegate once every required response has arrived.
    @Synchronized
    private fun tryFinish() {
        // For example, with config and profile needed and push and locale skipped, a config reply
        // alone leaves profileReady false. The later profile reply makes all four true and
        // triggers onLoaded.
        val configReady = configResponse != null || !shouldLoadAppConfig
        val profileReady = profileResponse != null || !shouldLoadUserProfile
        val pushReady = pushResponse != null || !shouldSubmitGcmPushToken
        val localeReady = localeDone || !localeRequested

        if (configReady && profileReady && pushReady && localeReady) {
            delegate.onLoaded(configResponse, profileResponse)
        }
    }

    /**
     * Shares this object's lock with tryFinish, so a failure report and a completion check run one
     * at a time.
     */
    @Synchronized
    private fun handleFailure(exception: NetworkException?): Boolean {
        return delegate.onFailure(exception)
    }
}
