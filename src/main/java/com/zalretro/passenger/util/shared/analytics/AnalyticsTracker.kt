package com.zalretro.passenger.util.shared.analytics

import android.app.Activity
import android.content.Context
import com.google.android.gms.a.c
import com.google.android.gms.a.d
import com.google.android.gms.a.f
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.util.Logger
import fr.airweb.lestaxisbleus.R

object AnalyticsTracker {

    private var tracker: f? = null

    fun initialize(app: SplytApplication) {
        val analytics = c.a(app)
        tracker = analytics.a(app.getString(R.string.ga_id))
        analytics.a(false)
        com.appsflyer.f.a().a(app as Context, "GCM_SENDER_ID")
        com.appsflyer.f.a().a(app, "YOUR_APPSFLYER_DEV_KEY")
    }

    fun setScreenName(name: String?) {
        tracker?.apply {
            b(name)
        }
        com.appsflyer.f.a().b(name)
    }

    fun clearScreenName() {
        setScreenName(null)
    }

    fun trackScreen(screenId: Int) {
        val screenName = SplytApplication.getInstance().getString(screenId)

        tracker?.apply {
            a(screenName)
            a(
                d
                    .c()
                    .a()
            )
        }
        val eventValue = mapOf("af_param_1" to screenName)
        com.appsflyer.f.a().a(SplytApplication.getInstance(), "screen", eventValue)
        Logger.holder.info("Screen -> %s", screenName)
    }

    fun trackEvent(eventId: Int) {
        trackEvent(eventId, null)
    }

    fun trackEvent(eventId: Int, value: String?) {
        val eventAction = SplytApplication.getInstance().getString(eventId)

        tracker?.apply {
            a(buildEventParams(eventAction))
        }
        val eventValue = if (value == null) null else mapOf("af_param_1" to value)
        com.appsflyer.f.a().a(SplytApplication.getInstance(), eventAction, eventValue)
        Logger.holder.info("Analytics event -> %s", eventAction)
    }

    private fun buildEventParams(action: String): Map<String, String> {
        return d
            .a_2()
            .a("Action")
            .b(action)
            .a()
    }

    fun trackAppLaunch(activity: Activity) {
        com.appsflyer.f.a().a(activity)
    }

    fun onActivityStopped(activity: Activity) {
    }

}
