/*
 * Shows an about screen with links to a website, a legal section, a feedback section, social pages
 * and the store listing, plus a tappable version label. notifyDelegatesInit looks up every view,
 * puts one shared click listener on the six link views and fills the version wrapper with two
 * strings. Clicks go through clickListener, which acts only while the host is an AboutActivity.
 * The Facebook link prefers the native app through getFacebookIntent and falls back to a web URL.
 */
package com.zalretro.passenger.ui.fragment.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalretro.common.util.IntentUtils
import com.zalretro.common.view.TapTextViewWrapper
import com.zalretro.passenger.config.ApiConfig
import com.zalretro.passenger.ui.activity.about.AboutActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.util.AppBuildInfo
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R
import java.util.Locale

class AboutFragment : BasePassengerFragment() {
    /**
     * These lateinit views and URLs are assigned in notifyDelegatesInit, and clickListener reads
     * them, so using them before that method runs throws UninitializedPropertyAccessException.
     */
    private lateinit var viewWebsite: View
    private lateinit var viewLegal: View
    private lateinit var viewFeedback: View
    private lateinit var viewTwitter: View
    private lateinit var viewRatePlayStore: View
    private lateinit var viewFacebook: View
    private lateinit var textWebsite: TextView
    private lateinit var websiteUrl: String
    private lateinit var twitterUrl: String
    private lateinit var tapTextViewWrapper: TapTextViewWrapper

    /**
     * The screen is tracked on every resume, not only the first. The toolbar is made transparent
     * only when the host is an AboutActivity.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_about)

        (activity as? AboutActivity)?.setToolbarColor(android.R.color.transparent)
    }

    override val layoutId: Int get() = R.layout.fragment_about

    override val title: String get() = getString(R.string.about_title) ?: ""

    override val statusBarColor: Int get() = android.R.color.transparent

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        // Get views
        textWebsite = findTextView(R.id.text_website)!!
        // If the found view is not a TapTextViewWrapper, the safe cast yields null and the !!
        // throws a NullPointerException rather than a ClassCastException.
        tapTextViewWrapper = (rootView.findViewById<View>(R.id.ttv_wrapper_version) as? TapTextViewWrapper)!!
        viewLegal = rootView.findViewById<View>(R.id.view_legal)!!
        viewWebsite = rootView.findViewById<View>(R.id.view_website)!!
        viewTwitter = rootView.findViewById<View>(R.id.view_twitter)!!
        viewFeedback = rootView.findViewById<View>(R.id.view_feedback)!!
        viewFacebook = rootView.findViewById<View>(R.id.view_facebook)!!
        // All six views share one listener, which tells them apart by comparing the clicked view
        // against these fields.
        viewRatePlayStore = rootView.findViewById<View>(R.id.view_playstore)!!

        // Set on click listeners
        arrayOf(
            viewWebsite,
            viewLegal,
            viewFeedback,
            viewTwitter,
            viewRatePlayStore,
            viewFacebook
        ).forEach { it.setOnClickListener(clickListener) }

        // Update text
        websiteUrl = getString(R.string.app_website)
        twitterUrl = getString(R.string.twitter_url)
        textWebsite.text = getString(R.string.app_website_text)

        // The second version string uses Locale.ENGLISH so the build number keeps ASCII digits.
        // For example, URL U, environment E and build 42 give "U (E-42)". The first string uses
        // the default locale.
        val connectionUrl: String = ApiConfig.splytConnectionURL.url
        val environment: String = AppBuildInfo.instance.environment()
        val appVersion = AppBuildInfo.instance.version
        tapTextViewWrapper.textValues = listOf(
            String.format("%s %s", getString(R.string.generic_version), appVersion.name),
            String.format(
                Locale.ENGLISH,
                "%s (%s-%d)",
                connectionUrl,
                environment,
                appVersion.buildNumber
            )
        )
        // Every position change reported by the wrapper logs the same analytics event, whichever
        // string is now shown.
        tapTextViewWrapper.onPositionChangedListener = {
            AnalyticsTracker.trackEvent(R.string.anl_event_version_info)
        }
    }

    /**
     * Get the correct Intent based on user's installed apps.
     * First, try to see if the Facebook app. is installed. If so, and it can handle the page link,
     * return an Intent to open the Facebook app.
     * If nothing else is available, fallback on the browser
     */
    fun getFacebookIntent(context: Context): Intent {
        val facebookPageId = context.getString(R.string.app_facebook_page_id)
        var intent: Intent

        try {
            // First try with the native fb:// handler
            val packMan = context.packageManager
            // getPackageInfo throws NameNotFoundException when the package is absent, which skips
            // straight to the catch and then to the web fallback.
            packMan.getPackageInfo(
                "com.facebook.katana",
                0
            ) // Throws if the Facebook app is not installed

            intent = IntentUtils.createViewIntent("fb://page/$facebookPageId")
            if (intent.resolveActivity(packMan) != null) {
                return intent
            }
        } catch (exception: Exception) {
            Logger.log(false, "Unable to resolve Facebook app. activity, will default to Web link", exception)
        }

        // This is reached when the app is missing, when nothing resolves the fb link, or when any
        // exception was thrown above.
        intent = IntentUtils.createViewIntent("https://www.facebook.com/$facebookPageId")
        return intent
    }

    /**
     * As a property initializer, this runs when the fragment is constructed, so it is already set
     * when notifyDelegatesInit attaches it. Clicks do nothing when the host is not an
     * AboutActivity.
     */
    private val clickListener: View.OnClickListener = View.OnClickListener { view ->
        val hostActivity = activity as? AboutActivity

        hostActivity?.let {
            when (view) {
                viewWebsite -> {
                    // Open website link
                    IntentUtils.openUrl(activity, websiteUrl)
                }
                // Legal and feedback are both delegated to methods of the host activity rather
                // than opened here.
                viewLegal -> {
                    // Open legal section
                    it.runDeferred()
                }
                viewFeedback -> {
                    // Open feedback section
                    it.setupNavigation()
                }
                viewTwitter -> {
                    // Open Twitter link
                    IntentUtils.openUrl(activity, twitterUrl)
                }
                // Store and Facebook clicks log an analytics event before leaving the app, but the
                // website and Twitter links do not.
                viewRatePlayStore -> {
                    AnalyticsTracker.trackEvent(R.string.anl_event_view_on_store)
                    IntentUtils.openPlayStore(activity)
                }
                viewFacebook -> {
                    AnalyticsTracker.trackEvent(R.string.anl_event_view_on_facebook)
                    startActivity(getFacebookIntent(activity))
                }
            }
        }
    }
}
