/*
 * Derives a shared secret on a background thread. The thread generates local key info and sends
 * its public key through a KeyExchangeController, then blocks on a latch until the network
 * callback has fired. It computes the secret from the remote public key when one arrived. The
 * result is delivered on the main thread: a non-null secret goes to onSecretObtained, while a null
 * result from any failure, or cancellation, ends in onSecretFailed.
 */
package com.zalretro.passenger.controller.crypto

import android.content.Context
import android.os.AsyncTask
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.crypto.KeyExchangeRequest
import com.zalretro.passenger.util.Logger
import io.secure.crypto.ecdh.SharedKeyCrypto
import java.security.GeneralSecurityException
import java.util.concurrent.CountDownLatch

class SharedKeyController(context: Context?, val resultCallback: SharedKeyCallback?) : BaseRequestController<KeyExchangeRequest, KeyExchangeRequest.ResponseData>(context) {

    /**
     * The returned task lets the caller cancel it; cancelling routes to onCancelled and so to a
     * failure report instead of onPostExecute.
     */
    internal fun startSharedKeyTask(): AsyncTask<*, *, *> = ObtainSharedKeyTask().execute()

    private fun notifyFailure() {
        resultCallback?.onSecretFailed()
    }

    interface SharedKeyCallback {
        fun onSecretObtained(secret: ByteArray)
        fun onSecretFailed()
    }

    private inner class ObtainSharedKeyTask : AsyncTask<Void, Void, ByteArray?>() {
        // Released once the key exchange request has finished, successfully or not
        private val keyLatch: CountDownLatch = CountDownLatch(1)

        private val crypto = SharedKeyCrypto.newInstance()
        /**
         * Written by the key exchange callback and read only after keyLatch.await returns. The
         * latch's countDown/await pair makes the written value visible to the waiting thread.
         */
        private var remotePublicKey: String? = null

        private val keyExchangeCallback = object : KeyExchangeController.KeyExchangeCallback {
            override fun onKeyExchanged(controller: KeyExchangeController, remotePublicKey: String?) {
                this@ObtainSharedKeyTask.remotePublicKey = remotePublicKey
                keyLatch.countDown()
            }

            override fun onKeyExchangeFailed(controller: KeyExchangeController, exception: NetworkException?): Boolean {
                keyLatch.countDown()
                return true
            }
        }

        override fun doInBackground(vararg params: Void?): ByteArray? = computeSharedSecret(*params)

        override fun onPostExecute(result: ByteArray?) {
            deliverSecret(result)
        }

        override fun onCancelled() {
            notifyFailure()
        }

        /**
         * Runs on the AsyncTask worker thread and blocks it until either key exchange callback
         * counts the latch down.
         */
        private fun computeSharedSecret(vararg params: Void?): ByteArray? {
            var secret: ByteArray? = null

            val keyPair = crypto.generateKeyInfo()
            val controller = KeyExchangeController(context, keyExchangeCallback)
            val curveName = keyPair.curveName
            val publicKey = keyPair.key

            controller.exchangeKeys(curveName, publicKey)

            try {
                keyLatch.await()
            } catch (e: InterruptedException) {
            }

            val remotePublicKey = remotePublicKey
            // A null remote key, from a failed exchange or an empty response, skips the
            // computation and yields null.
            if (remotePublicKey != null) {
                try {
                    secret = crypto.computeSharedSecret(remotePublicKey)
                } catch (e: GeneralSecurityException) {
                    Logger.instance.error("Failed to obtain shared secret", e)
                }

            }

            return secret
        }

        /**
         * Called from onPostExecute on the main thread, so callbacks run there.
         */
        private fun deliverSecret(secret: ByteArray?) {
            if (secret != null) {
                resultCallback?.onSecretObtained(secret)
            } else {
                resultCallback?.onSecretFailed()
            }
        }
    }
}
