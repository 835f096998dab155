package com.zalretro.passenger.controller.signup

import android.content.Context
import com.facebook.AccessToken
import com.zalretro.network.exception.NetworkException
import com.zalretro.passenger.controller.base.BaseRequestController
import com.zalretro.passenger.controller.network.signup.SignupRequest
import com.zalretro.passenger.controller.network.signup.SignupRequest.Listener
import com.zalretro.passenger.controller.network.signup.SignupRequest.Parameters
import com.zalretro.passenger.controller.network.signup.SignupRequest.ResponseData
import com.zalretro.passenger.controller.network.social.LinkFacebookRequest
import com.zalretro.passenger.controller.facebook.LinkFacebookController
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.friends.RegistrationPrePop
import com.zalretro.passenger.util.DisplayUtils

/**
 * Registers a new account for the given user.
 */
public class SignUpController(context: Context, listener: Listener?) :
        BaseRequestController<SignupRequest, ResponseData>(context) {

    /**
     * Called when a registration succeeded or failed.
     */
    private val listener: Listener?

    /**
     * The method the user signs up with.
     */
    private var signUpMethod: RegistrationPrePop.Provider? = null

    /**
     * Returns the RequestListener that will forward the response/failure code to the
     * caller.
     */
    private val signUpListener: SignUpController.SignUpRequestListener =
        SignUpRequestListener()

    /**
     * Attempts to sign up the new user. See [Parameters] for the values sent to the
     * server.
     * @param parameters A valid [Parameters] instance containing the input
     * parameters sent to the server.
     */
    public fun signUp(parameters: Parameters) {
        // A null method skips Facebook linking and reports success as soon as sign-up succeeds.
        signUpWithMethod(parameters, null)
    }

    /**
     * Attempts to sign up a new user and links the current Facebook access token upon
     * success if signUpMethod is Facebook.
     * @param parameters A valid [Parameters] instance containing the input
     * parameters sent to the server.
     * @param signUpMethod The intended sign-up method.
     */
    public fun signUpWithMethod(parameters: Parameters, signUpMethod: RegistrationPrePop.Provider?) {
        // Unregistered in notifySuccess or notifyFailure. The inner EncryptedSignUpController
        // keeps its own activity.
        registerActivity()

        /* If we did not get a locale, then include a locale into the parameters. */
        val checkLocale: String? = parameters.locale
        if (checkLocale == null) {
            // Throws if the controller has no context, but only when a locale is missing. A
            // caller-supplied locale is never overwritten.
            parameters.locale = DisplayUtils.getLanguageTag(context!!)
        }

        // Read later by linkAccount when the response arrives. A second sign-up before then
        // replaces it.
        this.signUpMethod = signUpMethod

        val signUpController: EncryptedSignUpController =
            EncryptedSignUpController(context, signUpListener)
        signUpController.signUp(parameters)
    }

    /**
     * A RequestListener that forwards the response or failure to the caller.
     */
    private inner class SignUpRequestListener : Listener() {
        public override fun onSuccess(request: SignupRequest, responseData: ResponseData) {
            // Success goes to linkAccount first; the listener is told only after any Facebook
            // linking finishes.
            linkAccount(request, responseData)
        }

        public override fun onFailure(e: NetworkException?): Boolean {
            return notifyFailure(e)
        }

    }

    /**
     * @param request The [SignupRequest] that was used to generate the response.
     * @param response The [ResponseData] that contains the new user's access token. This
     * is used to call [notifySuccess].
     */
    private fun linkAccount(request: SignupRequest, response: ResponseData) {
        /* We have access to the cloud after sign-up succeeds. */
        ApplicationStateCache.setAccessToken(response.accessToken)

        /* If we're not using Facebook as an auth method, we can return now. */
        if (signUpMethod == RegistrationPrePop.Provider.FACEBOOK) {
            // Linking uses whichever Facebook token is current when the sign-up response arrives,
            // not one passed in by the caller.
            val token: AccessToken? = AccessToken.getCurrentAccessToken()
            if (token != null) {
                /* Link the Facebook Account with the new user. */
                val linkListener: LinkFacebookRequest.Listener =
                    object : LinkFacebookRequest.Listener() {
                        public override fun onSuccess(responseData: LinkFacebookRequest.ResponseData?) {
                            /* Regardless, proceed. */
                            notifySuccess(request, response)
                        }

                        // Both linking outcomes report sign-up success with the original request
                        // and response.
                        public override fun onFailure(e: NetworkException?): Boolean {
                            /*
                             * Regardless, proceed; a failed linking should not halt
                             * the registration flow.
                             */
                            notifySuccess(request, response)

                            // Returns the base listener's result; success has already been
                            // forwarded above.
                            return super.onFailure(e)
                        }

                    }
                val linkController: LinkFacebookController =
                    LinkFacebookController(context, linkListener)
                // The access token was already cached before linking, so the link request runs
                // after the new account exists.
                linkController.linkAccount(token.getToken())
            }
        } else {
            // Any method other than FACEBOOK, including null, reports success here without
            // linking.
            notifySuccess(request, response)
        }
    }

    /**
     * Proxy to [Listener.onSuccess]. This calls [SignUpController.unregisterActivity].
     * @param request The [SignupRequest] that was used to generate the response.
     * @param response The [ResponseData] that contains the new user's access token.
     */
    private fun notifySuccess(request: SignupRequest, response: ResponseData) {
        // Reached once per successful sign-up: either directly or from one of the two linking
        // outcomes.
        unregisterActivity()

        listener?.onSuccess(request, response)
    }

    /**
     * Proxy to [Listener.onFailure]. This calls [SignUpController.unregisterActivity].
     * @param e The [NetworkException] that generated the failure.
     * @return True if the failure was handled.
     */
    private fun notifyFailure(e: NetworkException?): Boolean {
        unregisterActivity()
        // With no listener, the failure is reported as not handled.
        return if (listener != null) listener.onFailure(e) else false
    }

    /**
     * Creates a new instance of this class.
     * @param context A valid [Context] instance, used for networking.
     * @param listener A valid [Listener] instance that reacts to sign-up requests.
     */
    init {
        this.listener = listener
    }
}
