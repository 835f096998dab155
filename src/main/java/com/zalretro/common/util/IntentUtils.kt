/*
 * Opens URLs, the Play Store page for the app id, and email composers through implicit intents,
 * starting each one only when the context is non-null and some activity can handle it.
 * Unresolvable intents are dropped silently. The version flags compare the running SDK level with
 * named Android releases.
 */
package com.zalretro.common.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.zalretro.common.AppHolder as App

object IntentUtils {

    val isKitKatOrNewer: Boolean
        get() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        }

    val isLollipopOrNewer: Boolean
        get() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        }

    val isMarshmallowOrNewer: Boolean
        get() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        }

    fun openPlayStore(context: Context?) {
        val url = "market://details?id=%s".format(App.appId)
        IntentUtils.openUrl(context, url)
    }

    fun openUrl(context: Context?, url: String) {
        // The URL is still passed to the log listener when nothing was started, including for a
        // null context.
        startIntentIfResolvable(context, createViewIntent(url))

        App.logListener?.invoke(url)
    }

    fun createViewIntent(url: String): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(url))
    }

    fun startIntentIfResolvable(context: Context?, intent: Intent) {
        // Without this resolve check, startActivity would throw ActivityNotFoundException when no
        // app handles the intent.
        if (context != null && intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }

    fun sendEmail(context: Context?, url: String) {
        startIntentIfResolvable(context, createEmailAppIntent(url))
    }

    private fun createEmailAppIntent(url: String): Intent {
        // NEW_TASK lets this start from a context that is not an Activity.
        return Intent(Intent.ACTION_SENDTO).setData(Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
