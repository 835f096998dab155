/*
 * Links a Facebook access token to the current account and relays the outcome to an optional
 * listener. linkAccount registers activity before sending the request. delegateListener
 * unregisters it on both success and failure before forwarding, so the busy state spans the
 * request. Without a listener, failure handling falls back to the base Listener.
 */
package com.zalretro.passenger.controller.facebook

import android.content.Context
import android.support.annotation.MainThread
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.social.LinkFacebookRequest

class LinkFacebookController @MainThread constructor(context: Context?, val listener: LinkFacebookRequest.Listener?) : BaseRequestController<LinkFacebookRequest, LinkFacebookRequest.ResponseData>(context) {

    @MainThread
    fun linkAccount(accessToken: String) {
        registerActivity()
        val parameters = LinkFacebookRequest.Parameters(accessToken)
        sendRequest(LinkFacebookRequest(context, parameters, delegateListener))
    }

    private val delegateListener = object : LinkFacebookRequest.Listener() {
        @MainThread
        override fun onSuccess(data: LinkFacebookRequest.ResponseData?) {
            unregisterActivity()

            listener?.onSuccess(data)
        }

        @MainThread
        override fun onFailure(e: NetworkException?): Boolean {
            unregisterActivity()

            return listener?.onFailure(e) ?: super.onFailure(e)
        }
    }

}
