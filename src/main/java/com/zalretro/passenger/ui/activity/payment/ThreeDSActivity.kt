/*
 * Loads the issuer's 3-D Secure page in a WebView and waits for a server push. The push listeners
 * are registered in onCreate and unregistered in onDestroy. A "payment created" push returns the
 * method with RESULT_OK under the caller's result key and as the shared object. An error push
 * shows an error and closes without a result. When the page navigates to the return URL, the
 * WebView stops loading instead of opening it.
 */
package com.zalretro.passenger.ui.activity.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zalretro.network.c.RequestListener
import com.zalretro.passenger.controller.network.SplytNetworking
import com.zalretro.passenger.controller.network.payment.PaymentCreatedRemoteRequestListener
import com.zalretro.passenger.controller.network.payment.PaymentErrorRemoteRequestListener
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.util.DialogHelper
import fr.airweb.lestaxisbleus.R

/**
 * The card issuer's 3-D Secure page. When the page returns to the return URL the server pushes the created
 * payment method (or an error); the method goes back to the caller under the given key and as the result's
 * shared object.
 */
class ThreeDSActivity : BaseActivity() {

    /**
     * Pushes may arrive off the main thread, so finishing is posted with runOnUiThread. A push
     * without a payment is ignored and the page stays open.
     */
    private val createdListener = PaymentCreatedRemoteRequestListener(object : RequestListener<PaymentCreatedRemoteRequestListener.Parameters>() {
        override fun onRequestReceived(parameters: PaymentCreatedRemoteRequestListener.Parameters?) {
            runOnUiThread { parameters?.payment?.let { finishWith(it) } }
        }
    })

    /**
     * The screen closes without setResult, so the caller gets the default cancelled result.
     */
    private val errorListener = PaymentErrorRemoteRequestListener(object : RequestListener<PaymentErrorRemoteRequestListener.Parameters>() {
        override fun onRequestReceived(parameters: PaymentErrorRemoteRequestListener.Parameters?) {
            runOnUiThread {
                DialogHelper.showError(R.string.payment_3ds_failed)
                finish()
            }
        }
    })

    override fun getLayoutResId(): Int = R.layout.activity_three_ds

    override fun shouldShowUpButton(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInstance may be null, in which case no push is ever received and only the user can
        // leave the page.
        SplytNetworking.getInstance()?.register(createdListener, errorListener)

        val returnUrl = intent.getStringExtra(EXTRA_RETURN_URL)
        val webView = findViewById(R.id.webview) as WebView
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Returning true cancels loading of any URL that starts with the return URL. Other
            // URLs load in the WebView as usual. Without a return URL, nothing is intercepted.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Back on the merchant's return page: the payment push follows
                return returnUrl != null && url.startsWith(returnUrl)
            }
        }
        // The page is loaded only on first creation, not when the activity is recreated with saved
        // state.
        if (savedInstanceState == null) {
            webView.loadUrl(intent.getStringExtra(EXTRA_REDIRECT_URL))
        }
    }

    override fun onDestroy() {
        SplytNetworking.getInstance()?.unregister(createdListener, errorListener)
        super.onDestroy()
    }

    private fun finishWith(method: PaymentMethod) {
        val result = createResultIntent(method)
        // The extra key is whatever the caller chose. PaymentAddActivity passes KEY_ADDED_METHOD.
        result.putExtra(intent.getStringExtra(EXTRA_RESULT_KEY), method)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    companion object {
        private const val EXTRA_REDIRECT_URL = "redirect_url"
        private const val EXTRA_RETURN_URL = "return_url"
        private const val EXTRA_RESULT_KEY = "result_key"

        fun start(activity: Activity, redirectUrl: String, returnUrl: String, requestCode: Int, resultKey: String) {
            val intent = Intent(activity, ThreeDSActivity::class.java)
                .putExtra(EXTRA_REDIRECT_URL, redirectUrl)
                .putExtra(EXTRA_RETURN_URL, returnUrl)
                .putExtra(EXTRA_RESULT_KEY, resultKey)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
