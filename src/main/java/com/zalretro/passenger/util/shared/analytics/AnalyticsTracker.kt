/*
 * Sends screen views and events to both Google Analytics and AppsFlyer, with screen and event
 * names resolved from string resources. initialize must run first, because until then tracker is
 * null and every Google Analytics call is skipped, while AppsFlyer calls still go out.
 */
package com.zalretro.passenger.util.shared.analytics

import android.app.Activity
import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.util.Logger
import fr.airweb.lestaxisbleus.R

object AnalyticsTracker {

    /**
     * Null until initialize runs, which makes each tracker?.apply block a no-op.
     */
    private var tracker: Tracker? = null

    fun initialize(app: SplytApplication) {
        val analytics = GoogleAnalytics.getInstance(app)
        tracker = analytics.newTracker(app.getString(R.string.ga_id))
        // With dry run off, the hits built here are actually dispatched.
        analytics.setDryRun(false)
        AppsFlyerLib.getInstance().setGCMProjectNumber(app as Context, "GCM_SENDER_ID")
        AppsFlyerLib.getInstance().startTracking(app, "YOUR_APPSFLYER_DEV_KEY")
    }

    /**
     * Sets the value as the Google Analytics client ID and the AppsFlyer customer user ID;
     * clearScreenName passes null through here.
     */
    fun setScreenName(name: String?) {
        tracker?.apply {
            setClientId(name)
        }
        AppsFlyerLib.getInstance().setCustomerUserId(name)
    }

    fun clearScreenName() {
        setScreenName(null)
    }

    /**
     * The text of the screenId resource becomes both the tracker's screen name and the af_param_1
     * value of an AppsFlyer "screen" event.
     */
    fun trackScreen(screenId: Int) {
        val screenName = SplytApplication.instance.getString(screenId)

        tracker?.apply {
            setScreenName(screenName)
            send(
                HitBuilders
                    .ScreenViewBuilder()
                    .build()
            )
        }
        val eventValue = mapOf("af_param_1" to screenName)
        AppsFlyerLib.getInstance().trackEvent(SplytApplication.instance, "screen", eventValue)
        Logger.holder.info("Screen -> %s", screenName)
    }

    fun trackEvent(eventId: Int) {
        trackEvent(eventId, null)
    }

    fun trackEvent(eventId: Int, value: String?) {
        val eventAction = SplytApplication.instance.getString(eventId)

        tracker?.apply {
            send(buildEventParams(eventAction))
        }
        // A null value sends the AppsFlyer event with no parameter map rather than an empty one.
        val eventValue = if (value == null) null else mapOf("af_param_1" to value)
        AppsFlyerLib.getInstance().trackEvent(SplytApplication.instance, eventAction, eventValue)
        Logger.holder.info("Analytics event -> %s", eventAction)
    }

    /**
     * Every Google Analytics event uses the fixed category "Action", with the resolved resource
     * text as its action.
     */
    private fun buildEventParams(action: String): Map<String, String> {
        return HitBuilders
            .EventBuilder()
            .setCategory("Action")
            .setAction(action)
            .build()
    }

    fun trackAppLaunch(activity: Activity) {
        AppsFlyerLib.getInstance().sendDeepLinkData(activity)
    }

    fun onActivityStopped(activity: Activity) {
    }

}
