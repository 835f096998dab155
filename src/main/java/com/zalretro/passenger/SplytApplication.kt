/*
 * Sets up the passenger app process at startup and reacts to it moving between foreground and
 * background. onCreate initialises the SDKs, crash reporting and analytics, and creates the
 * BackgroundTracker. It then starts networking and registers three push listeners that route
 * alert, journey and system-error pushes to private handlers. Leaving the foreground schedules a
 * networking stop 90 seconds later on a single-thread scheduler; returning before it runs cancels
 * it, otherwise networking is restarted. The companion holds the process-wide instance and a
 * separately set foreground flag, and resetSession clears caches, Facebook login, saved addresses
 * and the user session.
 */
package com.zalretro.passenger

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.support.multidex.MultiDex
import android.support.v7.app.AppCompatDelegate
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.google.gson.Gson
import com.zalretro.common.AppHolder
import com.zalretro.common.database.DatabaseHolder
import com.zalretro.common.model.RideState
import com.zalretro.common.util.IntentUtils
import com.zalretro.common.view.base.BaseActivity
import com.zalretro.network.ErrorResponse as ResponseError
import com.zalretro.network.exception.ResponseErrorException
import com.zalretro.passenger.lifecycle.BackgroundTracker
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.cache.JourneyCache
import com.zalretro.passenger.cache.MatchesCache
import com.zalretro.passenger.cache.NearestDriversCache
import com.zalretro.passenger.cache.RecentAddressCache
import com.zalretro.passenger.config.DebugConfig
import com.zalretro.passenger.ride.events.JourneyEvents
import com.zalretro.passenger.driver.PassengerGson
import com.zalretro.passenger.model.AppConfig
import com.zalretro.passenger.address.SavedAddress as UserLocation
import com.zalretro.passenger.session.UserSession
import com.zalretro.passenger.controller.NotificationController
import com.zalretro.passenger.controller.network.SplytNetworking
import com.zalretro.passenger.controller.network.base.SplytBaseRequest
import com.zalretro.passenger.controller.network.remote.RemoteListenerInfo
import com.zalretro.passenger.controller.network.remote.StaticPushListeners
import com.zalretro.passenger.ui.activity.SplashActivity
import com.zalretro.passenger.ui.activity.booking.BookingActivity
import com.zalretro.passenger.ui.activity.notifier.NotifierState
import com.zalretro.passenger.ui.activity.notifier.NotifierUserActivity
import com.zalretro.passenger.ui.view.registration.RegistrationHelper
import com.zalretro.passenger.util.AppLog
import com.zalretro.passenger.util.DialogHelper
import com.zalretro.passenger.util.RideHelper
import com.zalretro.passenger.util.AppConfig as UserPreferences
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.location.LocationProvider
import com.zalretro.passenger.util.shared.sound.SoundPlayer
import de.greenrobot.event.EventBus
import de.greenrobot.event.SubscriberExceptionEvent
import fr.airweb.lestaxisbleus.R
import io.fabric.sdk.android.Fabric
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class SplytApplication : Application() {

    /**
     * Runs during construction, before the property initialisers below and before onCreate, so the
     * companion instance is set as early as possible.
     */
    init {
        setInstance(this)
    }

    private val gson = PassengerGson().createGsonBuilder().create()
    private var analytics: DatabaseHolder? = null
    private lateinit var backgroundTracker: BackgroundTracker
    private var lastBackgroundTime: Long = 0
    /**
     * Single worker thread that runs only the delayed disconnect task.
     */
    private val scheduler = Executors.newScheduledThreadPool(1)
    /**
     * Written by the foreground callbacks and cleared by the scheduled task on the scheduler
     * thread, so reads must see the latest value; null means no disconnect is pending.
     */
    @Volatile
    private var disconnectTimer: ScheduledFuture<*>? = null

    override fun onCreate() {
        super.onCreate()

        initFacebook()
        initCommon()

        if (!IntentUtils.isLollipopOrNewer) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        // Must be created before initNetworking, which reads isInBackground through this lateinit
        // field and would otherwise throw.
        backgroundTracker = BackgroundTracker()
        backgroundTracker.addListener(object : BackgroundTracker.BackgroundListener {

            override fun onForegroundChanged(isForeground: Boolean) {
                if (isForeground) {
                    onAppResumedInternal()
                } else {
                    scheduleDisconnect()
                }
            }
        })

        // Crash reporting is explicitly enabled and attached to Fabric before analytics and
        // networking start.
        val crashlytics = Crashlytics.Builder().core(CrashlyticsCore.Builder().disabled(false).build()).build()
        Fabric.with(this, crashlytics)

        AnalyticsTracker.initialize(this)

        initNetworking()
        LocationProvider.instance
        NotificationController.register()
        EventBus.getDefault().register(this)
    }

    private fun initCommon() {
        AppHolder.application = this
        AppHolder.appId = "fr.airweb.lestaxisbleus"
        AppHolder.pplPointBig = R.drawable.big_point
        AppHolder.pplPointExit = R.drawable.exit_points
        AppHolder.logListener = { url ->
            AnalyticsTracker.trackEvent(R.string.anl_event_open_url, url)
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed as soon as the base context exists so classes in secondary dex files can load
        // during onCreate.
        MultiDex.install(this)
    }

    fun onEvent(event: SubscriberExceptionEvent) {
        AppLog.log("Exception on EventBus. S:[%s] E:[%s]", event.throwable, event.causingSubscriber, event.causingEvent)
    }

    /**
     * Creates the holder on the first call with the name "splyt-passenger" and returns the cached
     * one afterwards.
     */
    fun getAnalytics(): DatabaseHolder {
        var analytics = this.analytics
        if (analytics == null) {
            analytics = object : DatabaseHolder(this, "splyt-passenger") {}
            this.analytics = analytics
        }
        return analytics
    }

    private fun initNetworking() {
        // The current background state is passed to initializeNetworking, and push listeners are
        // registered only after it.
        val isInBackground = isInBackground()
        AppLog.log("Initializing networking in SplytApplication - will start network now [%b]", isInBackground)
        SplytNetworking.initializeNetworking(isInBackground)
        registerPushListeners()
    }

    private fun onRemoteAlert(params: RemoteListenerInfo.ALERT.Params) {
        // Alerts are shown only in debug or alpha builds; a null text falls back to the generic
        // alert string.
        if (DebugConfig.isDebugEnabled() || DebugConfig.isAlphaBuild()) {
            val message = params.text ?: getString(R.string.alert_received)
            DialogHelper.show(message)
        }
    }

    private fun onJourneyUpdated(params: RemoteListenerInfo.JOURNEY_UPDATED.Params) {
        val ride = params.journey

        AppLog.debug("Received JourneyUpdated push with object [$ride]")

        // Branches are checked in order and the first match wins, so a ride waiting to arrive
        // never reaches the journey or canceled checks; the cache is updated only for a non-null
        // ride.
        if (ride != null) {
            if (RideHelper.isWaitingToArrived(ride)) {
                EventBus.getDefault().post(JourneyEvents.Reset())
                SoundPlayer.playSound(R.raw.sound_ride_arrived)
            } else if (ride.isActiveGroupInJourneyState) {
                EventBus.getDefault().post(JourneyEvents.Dismissed())
            } else if (ride.isActiveGroupInCanceledState) {
                val context = getCurrentActivity()
                // Falls back to the application context when no BaseActivity is current.
                NotifierUserActivity.startState(context ?: instance, NotifierState.JOURNEY_CANCELED)
            } else {
                BookingActivity.startBookingWithRide(getCurrentActivity(), RideState.IDLE)
            }

            JourneyCache.update(ride)
        }

        // Posted even when the push carried no journey, so subscribers can receive a null ride.
        EventBus.getDefault().post(JourneyEvents.JourneyChanged(ride))
    }

    private fun onSystemError(errorResponse: ResponseError) {
        val error = ResponseErrorException(errorResponse)

        // Tries the localized message display first and uses the generic unhandled-error path only
        // when it returns false.
        if (!SplytBaseRequest.onI18nShowException(getCurrentActivity(), error)) {
            SplytBaseRequest.onUnhandledException(getCurrentActivity(), error)
        }
    }

    private fun registerPushListeners() {
        StaticPushListeners.register(RemoteListenerInfo.ALERT, this::onRemoteAlert)

        StaticPushListeners.register(RemoteListenerInfo.JOURNEY_UPDATED, this::onJourneyUpdated)

        StaticPushListeners.register(RemoteListenerInfo.SYSTEM_ERROR, this::onSystemError)
    }

    fun isInBackground(): Boolean {
        return backgroundTracker.isInBackground()
    }

    fun getCurrentActivity(): BaseActivity? {
        val activity = backgroundTracker.getCurrentActivity()
        // Returns null when no activity is tracked or the current one is not a BaseActivity.
        return activity as? BaseActivity
    }

    fun resetSession() {
        ApplicationStateCache.clear()
        NearestDriversCache.clear()
        RecentAddressCache.clear()
        MatchesCache.clear()

        // The SDK is initialised again if needed, since LoginManager needs an initialised Facebook
        // SDK before logOut.
        initFacebook()
        LoginManager.getInstance().logOut()

        AnalyticsTracker.clearScreenName()

        UserPreferences.setHomeAddress(null as UserLocation?)
        UserPreferences.setWorkAddress(null as UserLocation?)

        RegistrationHelper.clear()

        UserSession.clear()
    }

    private fun initFacebook() {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this)
            AppEventsLogger.activateApp(this)
        }
    }

    fun logoutAndRestart() {
        resetSession()
        openSplash()
    }

    fun openSplash() {
        SplashActivity.start(this)
    }

    fun notifyNoInternet() {
        // The notifier screen is shown only while the app is in the background; in the foreground
        // nothing happens here.
        if (isInBackground()) {
            NotifierUserActivity.startState(this, NotifierState.NO_INTERNET)
        }
    }

    private fun onAppResumedInternal() {
        // Cooloff period is 90 seconds
        if (Date().time - lastBackgroundTime > 90000L) {
            AnalyticsTracker.trackEvent(R.string.anl_event_visit_app)
        }

        val timer = disconnectTimer
        // A pending timer means networking was never stopped, so cancelling it is enough; if it
        // already ran, or none was scheduled, networking is started again.
        if (timer != null && !timer.isDone) {
            timer.cancel(true)
            disconnectTimer = null
            AppLog.debug("Cancelled WSS disconnect cooloff timer.")
        } else {
            SplytNetworking.getInstance()!!.start()
        }
    }

    private fun scheduleDisconnect() {
        // Repeated background events while a timer is pending neither reschedule it nor move
        // lastBackgroundTime.
        if (disconnectTimer == null) {
            AppLog.debug("Scheduling WSS disconnect after cooloff period [%ds]", 90L)

            lastBackgroundTime = Date().time

            // The companion foreground flag is captured now, so the task reports its value at
            // scheduling time, not at expiry.
            val wasForeground = isForeground

            disconnectTimer = scheduler.schedule(Runnable {
                val instance = SplytNetworking.getInstance()
                instance?.stop()
                // Clearing the field lets the next resume see no timer and restart networking, and
                // lets the next background schedule a new task.
                disconnectTimer = null

                if (wasForeground) {
                    AnalyticsTracker.trackEvent(R.string.anl_event_leave_app_on_matching_screen)
                }
            }, 90L, TimeUnit.SECONDS)
        }
    }

    fun needsUpdate(config: AppConfig?): Boolean {
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            if (config != null && packageInfo != null) {
                val versionNumber = packageInfo.versionCode
                // Example: minimumAndroidVersion 120 with versionCode 118 returns true; equal
                // values return false.
                return config.minimumAndroidVersion > versionNumber
            }
        } catch (exc: PackageManager.NameNotFoundException) {
            AppLog.log("Failed to obtain build number while checking if app needs update.", exc)
        }

        // Reached for a null config, null package info or a failed lookup, so an unknown state
        // never forces an update.
        return false
    }

    companion object {
        /**
         * Reading this before the constructor has run throws, as the lateinit field is still
         * unset.
         */
        private lateinit var sInstance: SplytApplication
        private var sForeground: Boolean = false

        /**
         * The getter is exposed to Java as instance(); getInstance() below serves callers
         * expecting the usual getter name.
         */
        @JvmStatic
        @get:JvmName("instance")
        val instance: SplytApplication
            get() = sInstance

        @JvmStatic
        fun getInstance() = instance

        /**
         * Independent of backgroundTracker; it changes only through setForeground.
         */
        val isForeground: Boolean
            get() = sForeground

        val gson: Gson
            get() = sInstance.gson

        fun setForeground(foreground: Boolean) {
            sForeground = foreground
        }

        private fun setInstance(instance: SplytApplication) {
            sInstance = instance
        }
    }
}
