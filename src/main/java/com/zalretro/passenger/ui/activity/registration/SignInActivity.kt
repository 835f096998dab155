/*
 * Base screen that signs a user in either by email and password or through a Facebook login,
 * sending both kinds of request through FacebookSignInController with one shared listener.
 * signInMethod records which path was started last, so the success and failure handlers report
 * analytics under the right method name. A sign-in error numbered 5006 is turned into a Facebook
 * pre-population, which then opens RegistrationActivity and closes this screen. Any other failure
 * is logged to analytics when it is enabled, and the listener returns false for it. On success the
 * splash screen is opened and this activity finishes.
 */
package com.zalretro.passenger.ui.activity.registration

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.crashlytics.android.answers.LoginEvent
import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.ResponseErrorException
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.config.AnalyticsConfig
import com.zalretro.passenger.controller.facebook.FacebookPrePopulator
import com.zalretro.passenger.controller.network.signin.SignInRequest
import com.zalretro.passenger.controller.signin.FacebookSignInController
import com.zalretro.passenger.friends.RegistrationPrePop
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.util.FacebookLoginHelper
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

abstract class SignInActivity : BaseActivity() {

    /**
     * Starts as EMAIL and is set again before each request, so buildLoginEvent and
     * handleSignInError read the method of the sign-in in progress.
     */
    private var signInMethod = SignInMethod.EMAIL

    private val signInListener = object : SignInRequest.Listener() {

        override fun onSuccess(data: SignInRequest.ResponseData?) {
            onSignInSuccess()
        }

        override fun onFailure(e: NetworkException?): Boolean = handleSignInError(e)
    }

    private val facebookCallback = object : FacebookCallback<LoginResult> {

        override fun onSuccess(result: LoginResult?) {
            handleFacebookLogin(result)
        }

        override fun onCancel(): Unit = Logger.log("Facebook login cancelled")

        override fun onError(e: FacebookException) = Logger.log("Facebook login resulted in exception.", e)
    }

    /**
     * Kept as one field so each FacebookPrePopulator gets the same handler, which passes the
     * loaded data to openRegistration.
     */
    private val registrationPrePopHandler: (RegistrationPrePop) -> Unit = { openRegistration(it) }

    override fun initViews() {
        super.initViews()
        splytToolbar?.setTitleTextAppearance(R.style.toolbar_textAppearance)
    }

    fun signInWithEmail(email: String, password: String) {
        signInMethod = SignInMethod.EMAIL
        FacebookSignInController(this, signInListener).signIn(email, password)
    }

    fun loginWithFacebook() {
        FacebookLoginHelper.logIn(this, facebookCallback, false)
    }

    private fun handleFacebookLogin(result: LoginResult?) {
        Logger.log("Facebook login success")
        signInMethod = SignInMethod.FACEBOOK
        // If the result or its access token is null, the controller is built but no request is
        // sent, so neither listener callback runs.
        FacebookSignInController(this, signInListener).apply {
            result?.accessToken?.let { signInWithFacebook(it) }
        }
    }

    private fun onSignInSuccess() {
        if (AnalyticsConfig.isEnabled) Answers.getInstance().logLogin(buildLoginEvent(true))
        setupNavigation()
    }

    /**
     * Public as well as used after a successful sign-in: it opens the splash screen through
     * SplytApplication and then closes this activity.
     */
    fun setupNavigation() {
        SplytApplication.instance.openSplash()
        finish()
    }

    /**
     * Returns true when the error is consumed here by redirecting to registration, and false for
     * every other error, including a null one.
     */
    private fun handleSignInError(e: NetworkException?): Boolean {
        // Error 5006: the Facebook account is not registered yet, continue with registration
        if (e is ResponseErrorException
            && e.errorResponse?.errorNumber == 5006
        ) {
            if (AnalyticsConfig.isEnabled) {
                val event = CustomEvent("Facebook Login redirected to registration")
                Answers.getInstance().logCustom(event)
            }
            // Reads the SDK's current access token rather than the LoginResult; this branch does
            // not check signInMethod, so an email sign-in failing with 5006 takes it too.
            FacebookPrePopulator(this, registrationPrePopHandler).loadFromFacebook(AccessToken.getCurrentAccessToken())
            return true
        }

        if (AnalyticsConfig.isEnabled) {
            val isFacebook = signInMethod == SignInMethod.FACEBOOK
            Answers.getInstance().logLogin(buildLoginEvent(false))
            // The tracked event follows signInMethod, e.g. after handleFacebookLogin it is
            // anl_event_login_facebook, after signInWithEmail anl_event_login_email.
            AnalyticsTracker.trackEvent(if (isFacebook) R.string.anl_event_login_facebook else R.string.anl_event_login_email
            )
        }
        return false
    }

    private fun buildLoginEvent(success: Boolean): LoginEvent {
        return LoginEvent()
            .putMethod(signInMethodName)
            .putSuccess(success)
    }

    /**
     * Any method other than FACEBOOK, which here can only be EMAIL, is reported as "Email".
     */
    private val signInMethodName: String
        get() = when (signInMethod) {
            SignInMethod.FACEBOOK -> "Facebook"
            else -> "Email"
        }

    /**
     * Caches the pre-population data, possibly null, in ApplicationStateCache before
     * RegistrationActivity is started, so it is stored by the time that activity starts; this
     * screen then finishes.
     */
    fun openRegistration(registrationPrePop: RegistrationPrePop?) {
        ApplicationStateCache.setRegistrationPrePop(registrationPrePop)
        startActivity(createIntent(this, RegistrationActivity::class.java, null))
        finish()
    }

    enum class SignInMethod {
        EMAIL, FACEBOOK
    }
}
