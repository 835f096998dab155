/*
 * Shows a WebView screen. onCreate reads WebArgs stored through SharedObjectHelper in the
 * arguments, falling back to an empty WebArgs. On delegate init the fragment finds R.id.webview in
 * its root, installs the client from createWebViewClient and loads the stored url.
 */
package com.zalretro.common.view.fragment

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zalretro.common.R
import com.zalretro.common.util.SharedObjectHelper

open class WebFragment : ScreenFragment() {

    private var webView: WebView? = null
    private lateinit var data: WebArgs

    override fun onCreate(savedInstanceState: Bundle?) {
        // data is set before super.onCreate, so title and anything run from super.onCreate can
        // read it; reading it earlier makes the lateinit throw.
        data = SharedObjectHelper.getSharedObjectFromBundle(arguments) ?: WebArgs()
        super.onCreate(savedInstanceState)
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)
        // If the layout has no view with this id, or that view is not a WebView, webView stays
        // null and nothing is loaded.
        val view: View? = onPositiveClicked.findViewById(R.id.webview)
        webView = view as? WebView
        webView?.webViewClient = createWebViewClient()
        webView?.loadUrl(data.getUrl())
    }

    override val title: String
        get() = if (data.getTitleId() > 0) getString(data.getTitleId()) else ""

    override val layoutId: Int
        get() = R.layout.fragment_webview

    protected open fun createWebViewClient(): WebViewClient {
        return WebViewClient()
    }

    class WebArgs {

        private var titleId = -1
        private var url: String? = null

        fun setTitleId(value: Int) {
            this.titleId = value
        }

        fun getTitleId(): Int {
            return this.titleId
        }

        fun setUrl(value: String?) {
            this.url = value
        }

        fun getUrl(): String? {
            return this.url
        }

    }

}
