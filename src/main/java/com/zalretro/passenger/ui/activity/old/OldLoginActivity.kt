/*
 * Runs the older sign-in screen: it shows one of three login fragments and signs the user in
 * either by email and password or by a Facebook access token. Both paths go through
 * FacebookSignInController with the shared signInListener. loginMethod records which path was
 * taken, so analytics events name the right method. On success the splash screen is reopened and
 * this activity finishes. On a response whose error number is 5006, the activity loads Facebook
 * profile data and forwards it to the registration screen.
 */
package com.zalretro.passenger.ui.activity.old

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.crashlytics.android.answers.LoginEvent
import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.zalretro.common.view.fragment.FragmentConfig
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.ResponseErrorException
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.controller.facebook.FacebookPrePopulator
import com.zalretro.passenger.controller.signin.FacebookSignInController
import com.zalretro.passenger.controller.network.signin.SignInRequest
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.config.AnalyticsConfig
import com.zalretro.passenger.config.DebugConfig
import com.zalretro.passenger.friends.RegistrationPrePop
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.fragment.old.ClassicLoginFragment
import com.zalretro.passenger.ui.fragment.old.EmailLoginFragment
import com.zalretro.passenger.ui.fragment.old.SplytLoginFragment
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.FacebookLoginHelper
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

class OldLoginActivity : BaseActivity() {

    enum class LoginMethod {
        EMAIL, FACEBOOK
    }

    /**
     * Defaults to EMAIL and is overwritten before each sign-in request, so createLoginEvent and
     * handleLoginError report the method of the latest attempt.
     */
    private var loginMethod: LoginMethod = LoginMethod.EMAIL

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 494 is routed; other codes are handled by the base class alone.
        when (requestCode) {
            494 -> handleRequestCode(resultCode)
        }
    }

    override fun getDefaultTitle(): String {
        return getString(R.string.login_title)
    }

    override fun getLayoutResId(): Int {
        return R.layout.old_activity_login
    }


    private fun handleRequestCode(resultCode: Int) {
    }

    /**
     * Declared as a getter, so each read creates a new ClassicLoginFragment instance.
     */
    private val shakeListener: ClassicLoginFragment
        get() = ClassicLoginFragment()

    private fun showStandardDialog(): EmailLoginFragment {
        return EmailLoginFragment()
    }

    private fun showSplytDialog(): SplytLoginFragment {
        return SplytLoginFragment()
    }

    /**
     * When DebugConfig.isNewLoginEnable is set, the main fragment is SplytLoginFragment, otherwise
     * ClassicLoginFragment; extras is not used.
     */
    protected fun createFragment(extras: Bundle?): BasePassengerFragment? = if (DebugConfig.isNewLoginEnable) showSplytDialog() else shakeListener

    override fun createMainFragment(savedInstanceState: Bundle?): ScreenFragment? = createFragment(savedInstanceState)

    /**
     * Each call returns a new FragmentConfig with the toolbar hidden, which is used when the email
     * and Splyt login fragments are shown.
     */
    override fun createTransitionOptions(): FragmentConfig = FragmentConfig().apply {
        setShowToolbar(false)
    }

    fun runDeferred() {
        SplytApplication.instance.openSplash()
        finish()
    }

    /**
     * Stores the prefill data, or null for a blank form, in ApplicationStateCache before starting
     * OldRegistrationActivity. The activity then finishes, so back navigation does not return to
     * login.
     */
    fun setCallback(callbackRegistrationPrePop: RegistrationPrePop?) {
        ApplicationStateCache.setRegistrationPrePop(callbackRegistrationPrePop)
        val intent = createIntent(this, OldRegistrationActivity::class.java, null)
        startActivity(intent)
        finish()
    }

    fun buttonRegisterEmailClicked(view: View) {
        setCallback(null)
    }

    fun buttonLoginClicked(view: View) {
        showFragmentWith(showStandardDialog(), createTransitionOptions())
    }

    /**
     * Starts the Facebook login flow through getSensorManager; its outcome arrives in
     * facebookCallback.
     */
    fun buttonFbClicked(view: View) {
        getSensorManager()
    }

    fun setupNavigation() {
        val dialog = showSplytDialog()
        showFragmentWith(dialog, createTransitionOptions())
    }

    fun loginWithEmail(email: String, password: String) {
        loginMethod = LoginMethod.EMAIL
        // A new controller is made for each attempt, and its result comes back through
        // signInListener.
        FacebookSignInController(this@OldLoginActivity, signInListener).signIn(email, password)
    }

    fun getSensorManager() {
        FacebookLoginHelper.logIn(this@OldLoginActivity, facebookCallback, false)
    }

    /**
     * A null result or a missing access token ends here: no sign-in request is sent and no error
     * is reported.
     */
    private fun logInWithFacebookToken(loginResult: LoginResult?) {
        Logger.holder.log("Facebook login success")
        loginMethod = LoginMethod.FACEBOOK
        val signInController = FacebookSignInController(this@OldLoginActivity, signInListener)
        val accessToken = loginResult?.accessToken
        if (accessToken != null) {
            signInController.signInWithFacebook(accessToken)
        }
    }

    /**
     * Runs on sign-in success. It logs a successful login event when analytics is on, then reopens
     * the splash screen and finishes through runDeferred.
     */
    private fun registerEventBus() {
        if (AnalyticsConfig.isEnabled) {
            Answers.getInstance().logLogin(createLoginEvent(true))
        }
        runDeferred()
    }

    /**
     * Returns true only for a ResponseErrorException with error number 5006, which sends the user
     * to registration prefilled from the current Facebook token. For any other error, or null, it
     * logs a failed login and a method-specific tracking event when analytics is on, then returns
     * false.
     */
    private fun handleLoginError(ex: NetworkException?): Boolean {
        if (ex is ResponseErrorException) {
            val error = ex.errorResponse
            when (error?.getErrorNumber()) {
                5006 -> {
                    if (AnalyticsConfig.isEnabled) {
                        Answers.getInstance().logCustom(CustomEvent("Facebook Login redirected to registration"))
                    }
                    val facebookPrePopulator = FacebookPrePopulator(this@OldLoginActivity, registrationPrePopHandler)
                    facebookPrePopulator.loadFromFacebook(AccessToken.getCurrentAccessToken())
                    return true
                }
            }
        }

        if (AnalyticsConfig.isEnabled) {
            val facebook = loginMethod == LoginMethod.FACEBOOK
            Answers.getInstance().logLogin(createLoginEvent(false))
            AnalyticsTracker.trackEvent(if (facebook)
                R.string.anl_event_login_facebook
            else
                R.string.anl_event_login_email)
        }
        return false

    }

    /**
     * The method string comes from unregisterEventBus, which maps FACEBOOK to "Facebook" and
     * anything else to "Email".
     */
    private fun createLoginEvent(success: Boolean): LoginEvent {
        return LoginEvent()
                .putMethod(unregisterEventBus())
                .putSuccess(success)
    }

    private fun unregisterEventBus(): String {
        return when (loginMethod) {
            LoginMethod.FACEBOOK -> "Facebook"
            else -> "Email"
        }
    }

    private val signInListener = object : SignInRequest.Listener() {
        override fun onSuccess(data: SignInRequest.ResponseData?) {
            registerEventBus()
        }

        override fun onFailure(ex: NetworkException?): Boolean {
            return handleLoginError(ex)
        }
    }

    /**
     * Cancellation and errors are only logged, and no sign-in request is made.
     */
    private val facebookCallback = object : FacebookCallback<LoginResult> {
        override fun onSuccess(loginResult: LoginResult?) {
            logInWithFacebookToken(loginResult)
        }

        override fun onCancel() {
            Logger.holder.log("Facebook login cancelled")
        }

        override fun onError(error: FacebookException?) {
            Logger.holder.log("Facebook login resulted in exception.", error)
        }
    }
    /**
     * Receives the data loaded by FacebookPrePopulator and passes it to setCallback, which opens
     * registration.
     */
    private val registrationPrePopHandler: (RegistrationPrePop) -> Unit = {
        setCallback(it)
    }

}
