package com.zalretro.passenger.controller.signup

import android.content.Context
import com.zalretro.network.e.Algorithm
import com.zalretro.network.e.Base64Coder
import com.zalretro.network.e.Coder
import com.zalretro.network.e.PkCryptCoder
import com.zalretro.network.e.PkCryptOptions
import com.zalretro.network.g.Encoding
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.signup.SignupRequest
import com.zalretro.passenger.controller.network.signup.SignupRequest.Listener
import com.zalretro.passenger.controller.network.signup.SignupRequest.ResponseData
import com.zalretro.passenger.controller.crypto.SharedKeyController
import java.security.GeneralSecurityException

/**
 * Sends sign-up requests whose data section is encrypted with a shared key
 * obtained from the server.
 */
public class EncryptedSignUpController(
    context: Context?,
    listener: Listener?
) :
        BaseRequestController<SignupRequest, ResponseData>(context) {

    /**
     * Retains the listener after setting it in the constructor.
     */
    public val listener: Listener?

    /**
     * Listener that forwards all callbacks to the [Listener] for the
     * controller.
     */
    private val listenerWrapper: EncryptedSignUpController.EncryptedSignUpListener =
        EncryptedSignUpListener()

    /**
     * Attempts to sign up using the supplied [SignupRequest.Parameters].
     * @param parameters A [SignupRequest.Parameters] instance that is passed into the
     * [SignupRequest].
     */
    public fun signUp(parameters: SignupRequest.Parameters){
        // Matched by unregisterActivity in notifyFailure or in EncryptedSignUpListener.onSuccess,
        // whichever outcome occurs.
        registerActivity()

        // The parameters are captured by the lambda and sent only after the shared key arrives.
        fetchSharedKey { secret -> sendEncryptedRequest(secret, parameters) }
    }

    /**
     * Obtains the shared key and hands it to [listener].
     */
    private fun fetchSharedKey(listener: (ByteArray?) -> Any?) {
        val controller = SharedKeyController(context, object : SharedKeyController.SharedKeyCallback {
            override fun onSecretObtained(secret: ByteArray) {
                listener.invoke(secret)
            }

            override fun onSecretFailed() {
                // The lambda is not called on this path. The sign-up ends through notifyFailure.
                notifyFailure(NetworkException("Failed to obtain shared key for sign-in"))
            }
        })
        controller.startSharedKeyTask()
    }

    /**
     * Encapsulates the request creation after the shared key has been obtained.
     * @param secret The obtained secret that can encode and decode the message.
     * @param parameters The [SignupRequest.Parameters] instance that is passed into the
     * [SignupRequest].
     */
    private fun sendEncryptedRequest(secret: ByteArray?,
                                     parameters: SignupRequest.Parameters
    ) {
        try {
            /* Create the encoding and coders. */
            val coder: PkCryptCoder = PkCryptCoder(SignUpKeyProvider(secret))
            // Registers the AES_128_GCM encoding and the Base64 encoding for the request.
            val encodings: List<Encoding> = listOf(PkCryptCoder.create(Algorithm.AES_128_GCM), Base64Coder.create())
            val coders: List<Coder> = listOf(coder)

            /* Create the request with the encodings and coders. */
            val request: SignupRequest = SignupRequest(context, parameters, listenerWrapper)
            request.setEncoding(encodings)
            request.registerAllCoders(coders)

            /*
             * Treat this as a normal service request after all interceptors have been
             * configured on the `request`.
             */
            sendRequest(request)
        } catch (e: GeneralSecurityException) {
            // Only GeneralSecurityException is caught; other exceptions propagate to the caller.
            notifyFailure(NetworkException("Failed to send sign-in request with encrypted data section"))
        }
    }

    /**
     * This calls [unregisterActivity] and returns
     * [Listener.onFailure].
     * @param e The [NetworkException] that caused the request to fail.
     * @return The result from [Listener.onFailure].
     */
    private fun notifyFailure(e: NetworkException?): Boolean {
        // Every failure path comes through here, so the activity is unregistered exactly once per
        // failure.
        unregisterActivity()
        // With no listener, the failure is reported as not handled.
        return if (listener != null) listener.onFailure(e) else false
    }

    /**
     * A listener that forwards all calls to the [Listener] for the
     * [EncryptedSignUpController]
     */
    private inner class EncryptedSignUpListener :
        Listener() {
        public override fun onSuccess(request: SignupRequest, responseData: ResponseData) {
            // Unregistered before the listener runs, so the listener sees the activity already
            // ended.
            unregisterActivity()

            listener?.onSuccess(request, responseData)
        }

        public override fun onFailure(e: NetworkException?): Boolean {
            return notifyFailure(e)
        }

    }

    /**
     * A simple [PkCryptCoder.Delegate] that returns a provided shared key.
     */
    private class SignUpKeyProvider(
        /**
         * Retained for [deriveKey].
         */
        private val secret: ByteArray?
    ) : PkCryptCoder.Delegate {
        public override fun deriveKey(coder: PkCryptCoder, options: PkCryptOptions): ByteArray? {
            return secret
        }

    }

    /**
     * Creates a new EncryptedSignUpController.
     * @param context A [Context] that is used for network manager
     * dependencies.
     * @param listener A valid [Listener] instance that reacts to the request;
     * it's responsible for handling the error.
     */
    init {
        this.listener = listener
    }
}
