package com.zalretro.passenger.controller.signin

import android.content.Context
import com.zalretro.network.e.Algorithm
import com.zalretro.network.e.Base64Coder
import com.zalretro.network.e.Coder
import com.zalretro.network.e.PkCryptCoder
import com.zalretro.network.e.PkCryptOptions
import com.zalretro.network.g.Encoding
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.signin.SignInRequest
import com.zalretro.passenger.controller.network.signin.SignInRequest.Listener
import com.zalretro.passenger.controller.network.signin.SignInRequest.Parameters
import com.zalretro.passenger.controller.network.signin.SignInRequest.ResponseData
import com.zalretro.passenger.controller.crypto.SharedKeyController
import com.zalretro.passenger.cache.ApplicationStateCache
import java.security.GeneralSecurityException

/**
 * Signs in to the server with a sign-in request whose data section is encrypted
 * with a shared key obtained from the server.
 */
public class SignInController(context: Context?, listener: Listener?) :
        BaseRequestController<SignInRequest, ResponseData>(context) {

    /**
     * Retains the [Listener].
     */
    public val listener: Listener?

    /**
     * A [Listener] that forwards the result of the sign-in request.
     */
    private val requestListener: SignInListener = SignInListener()

    /**
     * Attempts to sign in to the Cloud using the provided email and password.
     * @param email The user-generated email.
     * @param password The user-generated password.
     */
    fun signIn(email: String, password: String) {
        // Every outcome below calls unregisterActivity exactly once: key failure, encryption
        // error, request success or request failure.
        registerActivity()
        // Held for sendEncryptedRequest, which runs only after the shared key callback fires. A
        // second signIn before then replaces these values.
        parameters = SignInRequest.Parameters(email, password, true)
        requestSharedKey()
    }

    /**
     * Obtains the shared key and sends the request once it is available.
     */
    private fun requestSharedKey() {
        // A failure to get the key ends the sign-in through handleFailure. The request is never
        // sent.
        val controller: SharedKeyController = SharedKeyController(context, object : SharedKeyController.SharedKeyCallback {
            override fun onSecretObtained(secret: ByteArray) {
                sendEncryptedRequest(secret,)
            }

            override fun onSecretFailed() {
                handleFailure(NetworkException("Failed to obtain shared key for sign-in"))
            }
        })
        controller.startSharedKeyTask()
    }

    private fun sendEncryptedRequest(secret: ByteArray?) {
        try {
            // The coder's key comes only from the server secret obtained above.
            val coder: PkCryptCoder = PkCryptCoder(SharedKeyProvider(secret))
            // Registers the AES_128_GCM encoding and the Base64 encoding for the request.
            val encodings: List<Encoding> = listOf(PkCryptCoder.create(Algorithm.AES_128_GCM), Base64Coder.create())
            val coders: List<Coder> = listOf<Coder>(coder)

            /* Create the request with the encodings and coders */
            val request: SignInRequest = SignInRequest(context, parameters, requestListener)
            request.setEncoding(encodings)
            request.registerAllCoders(coders)

            /*
             * Treat this as a normal service request after all interceptors have been
             * configured on the `request`.
             */
            sendRequest(request)
        } catch (exception: GeneralSecurityException) {
            // Only GeneralSecurityException is turned into a listener failure; other exceptions
            // propagate.
            handleFailure(NetworkException("Failed to send sign-in request with encrypted data section"))
        }
    }

    /**
     * Forwards the failure to the [Listener].
     * @param e The [NetworkException] indicating the failure.
     * @return True if the failure has been handled.
     */
    fun handleFailure(e: NetworkException?): Boolean {
        unregisterActivity()

        // With no listener, the failure is reported as not handled.
        return if (listener != null) listener.onFailure(e) else false
    }

    /**
     * A [Listener] that forwards the result obtained from the
     * [SignInRequest] started from [requestSharedKey].
     */
    private inner class SignInListener : SignInRequest.Listener() {
        public override fun onSuccess(responseData: ResponseData?) {
            /* We're done with Sign In. */
            unregisterActivity()
            // The cache is updated before the listener runs, even when the response or its token
            // is null.
            ApplicationStateCache.setAccessToken(responseData?.accessToken)

            listener?.onSuccess(responseData)
        }

        public override fun onFailure(e: NetworkException?): Boolean {
            return handleFailure(e)
        }

    }

    /**
     * A simple [PkCryptCoder.Delegate] that returns a secret obtained from the server.
     */
    private class SharedKeyProvider(
        /**
         * Retained for operations.
         */
        private val secret: ByteArray?
    ) : PkCryptCoder.Delegate {
        public override fun deriveKey(coder: PkCryptCoder, options: PkCryptOptions): ByteArray? {
            // Returns the same secret for every call, whatever the options.
            return secret
        }

    }

    /**
     * SignIn input parameters cached in the controller before shared
     * key is retrieved from the server.
     */
    private var parameters: Parameters? = null

    /**
     * Creates a new instance of this class.
     * @param context A valid [Context], used for networking.
     * @param listener A valid [Listener] that reacts to the SignIn request;
     * it's responsible for handling the error.
     */
    init {
        this.listener = listener
    }
}
