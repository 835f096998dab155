package com.zalretro.passenger.ui.fragment.info

import android.net.MailTo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zalretro.common.util.IntentUtils
import com.zalretro.common.view.fragment.WebFragment
import com.zalretro.passenger.ui.activity.about.AboutActivity
import com.zalretro.passenger.util.DisplayUtils
import fr.airweb.lestaxisbleus.R

class LegalWebFragment : WebFragment() {
    /**
     * The client is built once and the same instance is returned on every call. With
     * LazyThreadSafetyMode.NONE the first access must come from one thread.
     */
    private val webViewClient: WebViewClient by lazy(LazyThreadSafetyMode.NONE) { buildWebViewClient() }
    override fun createWebViewClient(): WebViewClient {
        return webViewClient
    }

    private fun buildWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            /**
             * Every non-null URL returns true, so the WebView never loads it on its own. mailto:
             * links go to the email handler, and all other URLs are loaded here in this same
             * WebView. A null URL returns false and is left to the WebView's default handling.
             */
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                var handled = false
                if (url != null) {
                    if (!urlHandler.shouldHandleUrl(url)) {
                        view?.loadUrl(url)
                    }
                    handled = true
                }
                return handled
            }
        }
    }

    private val defaultUrlHandler: UrlHandler by lazy(LazyThreadSafetyMode.NONE) { MailToUrlHandler() }
    /**
     * This always returns the single MailToUrlHandler instance.
     */
    val urlHandler: UrlHandler
        get() = defaultUrlHandler

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = activity
        if (activity is AboutActivity) {
            // Offset the content by the toolbar height
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = DisplayUtils.toolbarHeight
            view.layoutParams = layoutParams

            activity.setToolbarColor(R.color.background_about)
        }
    }

    private inner class MailToUrlHandler : UrlHandler {
        override fun shouldHandleUrl(url: String): Boolean {
            // Only mailto: URLs are sent out as an email intent; anything else returns false.
            val isEmail: Boolean = MailTo.isMailTo(url)
            if (isEmail) {
                IntentUtils.sendEmail(activity, url)
            }
            return isEmail
        }
    }

    interface UrlHandler {
        /**
         * Called when trying to open an Url within the fragments WebView.
         * If the Url was handled and a new Intent is fired, this method should return `true`.
         * If you want the Url to be openend in the fragments WebView, this method should return `false`.
         *
         * @param url the Url to handle
         */
        fun shouldHandleUrl(url: String): Boolean
    }
}
