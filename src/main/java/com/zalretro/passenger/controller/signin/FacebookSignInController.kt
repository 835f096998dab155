package com.zalretro.passenger.controller.signin

import android.content.Context
import com.facebook.AccessToken
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.signin.SignInRequest
import com.zalretro.passenger.controller.network.signin.SignInRequest.Listener
import com.zalretro.passenger.controller.network.signin.SignInRequest.ResponseData
import com.zalretro.passenger.controller.network.social.FacebookSigninRequest
import com.zalretro.passenger.controller.network.social.FacebookSigninRequest.Parameters
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest
import com.zalretro.passenger.controller.account.ProfileRetriever
import com.zalretro.passenger.cache.ApplicationStateCache

/**
 * Signs the user in with email and password or with a Facebook access token,
 * then fetches the user's profile before notifying the [Listener].
 */
public class FacebookSignInController(context: Context, listener: Listener?) :
        BaseRequestController<SignInRequest, ResponseData>(context) {

    /**
     * Retains the [Listener].
     */
    public val listener: Listener?

    /**
     * A [Listener] for the email and password sign-in.
     */
    private val signInHandler: SignInCallbackListener = SignInCallbackListener()

    /**
     * A [Listener] that retrieves the user's profile
     * information from [ProfileRetriever]
     */
    private val facebookListener: FacebookSignInController.FacebookSignInListener =
        FacebookSignInListener()

    /**
     * Attempts to sign in to the Cloud using the provided email and password.
     * @param email The user-generated email.
     * @param password The user-generated password.
     */
    public fun signIn(email: String, password: String) {
        // Matched by unregisterActivity in handleFailure or after the profile is retrieved.
        registerActivity()

        // The delegate sends the encrypted request; its result comes back through signInHandler.
        val controller: SignInController = SignInController(context, signInHandler)
        controller.signIn(email, password)
    }

    /**
     * Attempts to sign in to Facebook as a registered user.
     * @param accessToken The Facebook user access token.
     */
    public fun signInWithFacebook(accessToken: AccessToken) {
        // The Facebook path reports to the listener through the same handleFailure and profile
        // steps as the email path.
        val parameters: Parameters = Parameters(accessToken.getToken())
        val request: FacebookSigninRequest = FacebookSigninRequest(context, parameters, facebookListener)
        sendRequest(request)
    }

    /**
     * Fetches the profile for a logged in user
     * @param response The [ResponseData] from the request.
     */
    private fun fetchProfile(response: ResponseData?) {
        /* Store the new access token in the server session. */
        val serverSession = ApplicationStateCache.serverSession
        // Set before ProfileRetriever starts, so the session holds the new token when the profile
        // is requested. A null response stores a null token.
        serverSession.accessToken = response?.accessToken
        // Written back through the cache setter after the change.
        ApplicationStateCache.serverSession = serverSession

        val profileListener: RetrieveProfileRequest.Listener = object : RetrieveProfileRequest.Listener() {
            public override fun onSuccess(responseData: RetrieveProfileRequest.ResponseData?) {
                /* We're done with FacebookSignIn. */
                unregisterActivity()

                // The listener receives the sign-in response. The retrieved profile data is not
                // passed on.
                listener?.onSuccess(response)
            }

            public override fun onFailure(e: NetworkException?): Boolean {
                handleFailure(e)

                // Returns the base listener's result, whatever the listener returned from
                // handleFailure.
                return super.onFailure(e)
            }

        }
        val retriever: ProfileRetriever = ProfileRetriever(context, profileListener)

        retriever.requestProfile()
    }

    /**
     * Forwards the failure to the [Listener].
     * @param e The [NetworkException] indicating the failure.
     * @return True if the failure has been handled.
     */
    private fun handleFailure(e: NetworkException?): Boolean {
        unregisterActivity()

        // With no listener, the failure is reported as not handled.
        return if (listener != null) listener.onFailure(e) else false
    }

    /**
     * A [Listener] that retrieve profile with the access token
     */
    private inner class FacebookSignInListener : FacebookSigninRequest.Listener() {
        override fun onSuccess(responseData: ResponseData?) {
            fetchProfile(responseData,)
        }

        override fun onFailure(e: NetworkException?): Boolean {
            return handleFailure(e)
        }

    }

    /**
     * A [Listener] that retrieves the profile after the
     * [SignInRequest] succeeds and forwards failures.
     */
    private inner class SignInCallbackListener : Listener() {
        public override fun onSuccess(responseData: ResponseData?) {
            fetchProfile(responseData,)
        }

        public override fun onFailure(e: NetworkException?): Boolean {
            return handleFailure(e)
        }

    }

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
