/*
 * Runs Facebook login through the SDK's LoginManager and one shared CallbackManager, and uses that
 * login to link a Facebook account. logIn registers a forwarding callback and starts the login.
 * The hosting activity must pass its result into handleActivityResult so the shared
 * CallbackManager can deliver it to that callback. linkFacebookAccount starts only when
 * ContextCache.registerContext accepts the activity, and the link callback unregisters the
 * activity again on every outcome.
 */
package com.zalretro.passenger.util

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.zalretro.common.util.ContextCache
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.controller.facebook.LinkFacebookController
import com.zalretro.passenger.controller.network.social.LinkFacebookRequest
import java.util.Arrays

class FacebookLoginHelper {

    /**
     * Wraps the caller's callback: success and cancel pass straight through, while an
     * authorization error can become a fresh login attempt instead of a reported error.
     */
    private class ForwardingLoginCallback(
            private val callback: FacebookCallback<LoginResult>,
            private val activity: Activity,
            private val publish: Boolean) : FacebookCallback<LoginResult> {

        override fun onSuccess(loginResult: LoginResult) {
            callback.onSuccess(loginResult)
        }
        override fun onCancel() {
            callback.onCancel()
        }
        /**
         * On a FacebookAuthorizationException with a current token, it logs out and calls logIn
         * again with the same callback and publish flag. With no current token, the caller's
         * callback is not invoked at all. Any other exception goes to callback.onError.
         */
        override fun onError(error: FacebookException) {
            if (error is FacebookAuthorizationException) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut()
                    logIn(activity, callback, publish)
                }
            } else {
                callback.onError(error)
            }
        }

    }

    /**
     * Each of the three outcomes first unregisters the activity from ContextCache, balancing the
     * registration made in linkFacebookAccount. Success passes the access token string to
     * LinkFacebookController, which reports through listener. Cancel and error are only logged.
     */
    private class LinkFacebookCallback(
            private val activity: Activity,
            private val listener: LinkFacebookRequest.Listener) : FacebookCallback<LoginResult> {

        override fun onSuccess(loginResult: LoginResult) {
            ContextCache.unregisterContext(activity)
            val linkController = LinkFacebookController(activity, listener)
            linkController.linkAccount(loginResult.accessToken.token)
        }

        override fun onCancel() {
            ContextCache.unregisterContext(activity)
            Logger.log("Facebook login cancelled")
        }

        override fun onError(e: FacebookException) {
            ContextCache.unregisterContext(activity)
            Logger.log("Facebook login resulted in exception", e)
        }

    }

    companion object {

        @JvmField
        val readPermissions: List<String> = Arrays.asList("public_profile", "email", "user_friends")
        @JvmField
        val publishPermissions: List<String> = Arrays.asList("publish_actions")
        /**
         * Created once with the companion object and used for every login, so the instance given
         * to registerCallback is the same one that later receives onActivityResult.
         */
        private val callbackManager = CallbackManager.Factory.create()

        fun logIn(activity: Activity, facebookCallback: FacebookCallback<LoginResult>, publish: Boolean) {
            FacebookSdk.sdkInitialize(SplytApplication.instance)
            val loginManager = LoginManager.getInstance()
            loginManager.registerCallback(getCallbackManager(), ForwardingLoginCallback(facebookCallback, activity, publish))

            // The publish flag only chooses which list is requested; both lists go through
            // logInWithReadPermissions.
            loginManager.logInWithReadPermissions(activity, if (publish) publishPermissions else readPermissions)
        }

        private fun getCallbackManager() = callbackManager

        /**
         * Does nothing when registerContext returns false. Linking always requests the read
         * permissions.
         */
        fun linkFacebookAccount(activity: Activity, listener: LinkFacebookRequest.Listener) {
            if (ContextCache.registerContext(activity)) {
                logIn(activity, LinkFacebookCallback(activity, listener), false)
            }
        }

        /**
         * Forwards the activity result to the shared CallbackManager, which is how the registered
         * callbacks get invoked.
         */
        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            getCallbackManager()?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
