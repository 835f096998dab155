/*
 * Sends one key exchange request carrying a curve name and a local public key, and reports the
 * outcome to a KeyExchangeCallback. The internal listener adapts the request's success and failure
 * events to that callback. It passes the controller itself along, so one callback can tell several
 * controllers apart.
 */
package com.zalretro.passenger.controller.crypto

import android.content.Context
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.crypto.KeyExchangeRequest

class KeyExchangeController(context: Context?, val callback: KeyExchangeCallback?) : BaseRequestController<KeyExchangeRequest, KeyExchangeRequest.ResponseData>(context) {
    private val keyExchangeListener = object : KeyExchangeRequest.Listener() {
        // The remote key handed on is null when the response data is null.
        public override fun onSuccess(data: KeyExchangeRequest.ResponseData?) {
            this@KeyExchangeController.callback?.onKeyExchanged(this@KeyExchangeController, data?.remotePublicKey)
        }

        // The callback's boolean result is ignored; the base listener's result is returned.
        public override fun onFailure(e: NetworkException?): Boolean {
            this@KeyExchangeController.callback?.onKeyExchangeFailed(this@KeyExchangeController, e)

            return super.onFailure(e)
        }
    }

    internal fun exchangeKeys(curveName: String, publicKey: String) {
        val parameters = KeyExchangeRequest.Parameters(curveName, publicKey)
        val request = KeyExchangeRequest(context, parameters, keyExchangeListener)

        sendRequest(request)
    }

    interface KeyExchangeCallback {
        fun onKeyExchanged(controller: KeyExchangeController, remotePublicKey: String?)
        /**
         * Implementations receive the originating controller along with the failure's exception,
         * which may be null.
         */
        fun onKeyExchangeFailed(controller: KeyExchangeController, exception: NetworkException?): Boolean
    }
}
