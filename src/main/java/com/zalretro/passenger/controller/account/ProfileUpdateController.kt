/*
 * Updates the passenger profile with a request whose payload is encrypted under a shared key
 * fetched first. updateProfile registers the activity and asks SharedKeyController for the secret.
 * When it arrives, sendEncryptedRequest builds the request with an AES-128-GCM and Base64 encoding
 * list and a coder whose key comes from that secret. Key failures, coder setup errors and network
 * failures all end in handleFailure, which unregisters the activity and defers to the caller's
 * listener.
 */
package com.zalretro.passenger.controller.account

import android.content.Context
import com.zalretro.network.e.Algorithm
import com.zalretro.network.e.Base64Coder
import com.zalretro.network.e.Coder
import com.zalretro.network.e.PkCryptCoder
import com.zalretro.network.e.PkCryptOptions
import com.zalretro.network.g.Encoding
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.crypto.SharedKeyController
import com.zalretro.passenger.controller.crypto.SharedKeyController.SharedKeyCallback
import com.zalretro.passenger.controller.network.user.UpdateProfileRequest
import com.zalretro.passenger.controller.network.user.UpdateProfileRequest.Listener
import com.zalretro.passenger.controller.network.user.UpdateProfileRequest.Parameters
import com.zalretro.passenger.controller.network.user.UpdateProfileRequest.ResponseData
import java.security.GeneralSecurityException
import java.util.Arrays

class ProfileUpdateController(context: Context?, private val listener: Listener?) :
    BaseRequestController<UpdateProfileRequest, ResponseData>(context) {
    /**
     * Outcomes come back through this controller rather than straight to the caller, so the
     * activity registration can be released first.
     */
    private var innerListener: Listener = object : Listener() {
        override fun onSuccess(request: UpdateProfileRequest, data: ResponseData?) {
            handleSuccess(request, data)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            return handleFailure(e)
        }
    }

    /**
     * Releases the activity, then reports the retried request's data to the caller as a success.
     */
    protected override fun onRetry(originalRequest: UpdateProfileRequest, data: ResponseData?) {
        unregisterActivity()
        if (listener != null) {
            listener.onSuccess(originalRequest, data)
        }
    }

    protected override fun shouldRetry(
        originalRequest: UpdateProfileRequest,
        data: ResponseData?,
        e: NetworkException?
    ): Boolean {
        unregisterActivity()
        if (listener != null) {
            listener.onSuccess(originalRequest, data)
        }
        return super.shouldRetry(originalRequest, data, e)
    }

    private fun handleSuccess(originalRequest: UpdateProfileRequest, data: ResponseData?) {
        retrieveProfileAndRetry(originalRequest, data)
    }

    /**
     * Every failure path in this class ends here: network failure, shared-key failure and a
     * GeneralSecurityException while building the request. With no caller listener the result is
     * false.
     */
    private fun handleFailure(e: NetworkException?): Boolean {
        unregisterActivity()
        return listener?.onFailure(e) ?: false
    }

    /**
     * Updates the passenger's profile with the provided parameters
     * @param parameters The parameters object containing the new profile data
     */
    fun updateProfile(parameters: Parameters) {
        // The activity stays registered across the key fetch and the request. It is released in
        // handleFailure or in the retry overrides.
        registerActivity()
        obtainSharedKey { secret -> sendEncryptedRequest(secret, parameters) }
    }

    /**
     * Updates the passenger's locale
     * @param locale The new locale
     */
    fun updateLocale(locale: String) {
        // A fresh Parameters gets only its locale assigned here before the normal encrypted update
        // path.
        val parameters = Parameters()
        parameters.locale = locale
        updateProfile(parameters)
    }

    /**
     * The callback runs only when a secret arrives. On failure it is never called, and
     * handleFailure reports a NetworkException instead.
     */
    private fun obtainSharedKey(callback: (ByteArray?) -> Any) {
        val controller = SharedKeyController(
            context,
            object : SharedKeyCallback {
                override fun onSecretObtained(secret: ByteArray) {
                    callback(secret)
                }

                override fun onSecretFailed() {
                    handleFailure(NetworkException("Failed to obtain shared key for sign-in"))
                }
            })
        // The result comes back through the SharedKeyCallback above, not as a return value.
        controller.startSharedKeyTask()
    }

    private fun sendEncryptedRequest(sharedKey: ByteArray?, parameters: Parameters) {
        try {
            // The coder gets its key from EncryptionKeyProvider, so every derivation yields this
            // same shared secret.
            val coder: Coder = PkCryptCoder(EncryptionKeyProvider(sharedKey))
            // Names AES-128-GCM then Base64 as the request's encodings, in that order.
            val encoding: MutableList<Encoding> = Arrays.asList<Encoding>(
                PkCryptCoder.create(Algorithm.AES_128_GCM),
                Base64Coder.create()
            )
            val coders: MutableList<Coder> = Arrays.asList<Coder>(coder)
            val request = UpdateProfileRequest(context, parameters, innerListener)
            request.encoding = encoding
            request.registerAllCoders(coders)
            sendRequest(request)
        } catch (e: GeneralSecurityException) {
            handleFailure(NetworkException("Failed to send sign-in request with encrypted data section"))
        }
    }

    /**
     * Ignores the coder and options it is given and hands back the stored key unchanged.
     */
    private class EncryptionKeyProvider(private val sharedKey: ByteArray?) : PkCryptCoder.Delegate {
        override fun deriveKey(coder: PkCryptCoder?, options: PkCryptOptions?): ByteArray? {
            return sharedKey
        }
    }
}
