/*
 * Drives the registration flow by routing on the current passenger's status, and repeats that
 * routing after each step that can change it: sign-up, phone update, finishing registration,
 * adding a payment method and dismissing the payment choice. Server calls go through controllers
 * whose listeners fetch the profile again and then call registerEventBus, which picks the next
 * fragment or opens the splash screen once the account is active. Partner payment rules are
 * fetched once and saved across recreation together with the payment type and online-payment flag.
 * These rules set the stored payment type. Fragment changes also update the visibility of the help
 * menu item, which opens support for the known email.
 */
package com.zalretro.passenger.ui.activity.registration

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.zalretro.common.ResourceIds
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.view.fragment.FragmentConfig
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.common.view.fragment.WebFragment
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.controller.callback.ResultCallback
import com.zalretro.passenger.controller.account.PhoneUpdateController
import com.zalretro.passenger.controller.account.ProfileRetriever
import com.zalretro.passenger.controller.trip.partner.PartnerController
import com.zalretro.passenger.controller.signup.FinishRegistrationController
import com.zalretro.passenger.controller.signup.SignUpController
import com.zalretro.passenger.controller.zendesk.ZendeskUserInitializer
import com.zalretro.passenger.controller.network.partner.GetPartnerRequest
import com.zalretro.passenger.controller.network.signup.FinishRegistrationRequest
import com.zalretro.passenger.controller.network.signup.SignupRequest
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest
import com.zalretro.passenger.controller.network.user.UpdatePhoneRequest
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.model.AreaFeatures
import com.zalretro.passenger.model.PhoneNumber
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.booking.types.PaymentType
import com.zalretro.passenger.model.partner.PartnerArea
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.friends.RegistrationPrePop
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.model2.PassengerStatus
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.activity.payment.ThreeDSActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.fragment.SlideBookingFragment
import com.zalretro.passenger.ui.fragment.dialog.DialogFactory
import com.zalretro.passenger.ui.fragment.payment.PaymentMethodTabsFragment
import com.zalretro.passenger.ui.fragment.registration.RegistrationPersonalFragment
import com.zalretro.passenger.ui.fragment.registration.RegistrationUserFragment
import com.zalretro.passenger.ui.fragment.registration.VerifyPhoneFragment
import com.zalretro.passenger.ui.view.registration.RegistrationHelper
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.DialogHelper
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.ui.UiTimings
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity
import fr.airweb.lestaxisbleus.R

/**
 * Handles user registration processing: checks the passenger status
 * and shows the matching fragment.
 */
class RegistrationActivity : BaseActivity(), ResultCallback, RegistrationCallback {

    /**
     * Set through setCallback; contactSupport uses it only when there is no passenger email.
     */
    private var emailHolder: EmailProvider? = null
    /**
     * Stays null until a partner fetch succeeds. It is the guard that makes fetchPartnerInfo
     * request only once, and it is saved in the instance state.
     */
    private var partnerInfo: ChoiceConfiguration? = null

    /**
     * Written from the partner's online-payment flag and kept across recreation through the saved
     * state.
     */
    var onlinePaymentRequired: Boolean = false
        set(onlinePaymentRequired) {
            field = onlinePaymentRequired
        }

    /**
     * Only assigned from the saved state in onCreate; storePaymentPreferences compares it with
     * ON_BOARD_CARD.
     */
    private var paymentType: PaymentType? = null

    // Convenience access to help menu item
    private var helpMenuItem: MenuItem? = null

    /**
     * Bundle keys for the three values written in onSaveInstanceState and read back in onCreate.
     */
    private val KEY_PARTNER_REQUIRE_PAYMENT = "KEY_PARTNER_REQUIRE_PAYMENT"
    private val KEY_PARTNER_INFO = "KEY_PARTNER_CHOICE"

    private val KEY_PAYMENT_TYPE = "KEY_PAYMENT_TYPE"


    /**
     * Read from the application state cache on each call; submitSignUp uses its type to pick the
     * sign-up variant.
     */
    fun getRegistrationPrePop(): RegistrationPrePop? {
        return ApplicationStateCache.get().registrationPrePop
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Routing runs only when no fragments were saved. A recreated activity therefore keeps its
        // restored screen instead of pushing a second one.
        if (!hasSavedFragments(savedInstanceState)) {
            registerEventBus()
        }

        // The safe cast yields null both for a missing bundle and for a missing or non-PaymentType
        // value.
        paymentType = savedInstanceState?.getSerializable(KEY_PAYMENT_TYPE) as? PaymentType

        partnerInfo = savedInstanceState?.getParcelable(KEY_PARTNER_INFO)
        // The null-coalescing default covers the case with no bundle; getBoolean already returns
        // false for a missing key.
        onlinePaymentRequired = savedInstanceState?.getBoolean(KEY_PARTNER_REQUIRE_PAYMENT) ?: false
    }

    override fun initViews() {
        super.initViews()
        splytToolbar?.setTitleTextAppearance(R.style.toolbar_textAppearance)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_registration)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(KEY_PAYMENT_TYPE, paymentType)
        outState.putParcelable(KEY_PARTNER_INFO, partnerInfo)
        outState.putBoolean(KEY_PARTNER_REQUIRE_PAYMENT, onlinePaymentRequired)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_generic_fragment_toolbar
    }

    override fun getDefaultTitle(): String {
        return getString(R.string.registration_user_title)
    }

    fun showCancelDialog() {
        DialogFactory.createRegistrationCancelDialog(this).show()
    }

    /**
     * Does the same as showSplytDialog: the profile is fetched again, and its listener then routes
     * by the new status.
     */
    fun refreshProfile() {
        fetchProfile()
    }

    /**
     * Routes right away on the cached passenger, without fetching the profile again.
     */
    fun showStandardDialog() {
        registerEventBus()
    }

    fun showSplytDialog() {
        fetchProfile()
    }

    /**
     * Status router. With no passenger the status stays UNREGISTERED and the phone-entry screen is
     * shown. For example, an UNFINISHED passenger without personal information goes to the
     * personal-info fragment through startRegistrationFinish.
     */
    fun registerEventBus() {
        var status = PassengerStatus.UNREGISTERED
        val user = currentPassenger
        if (user != null) {
            // The partner fetch starts alongside routing and is not awaited, so the payment rules
            // may still be unset when the chosen screen appears.
            fetchPartnerInfo()
            status = user.status
            Logger.d("Have user for registration: [%s, %s, %s]", user, user.id, user.email)
        }

        // Statuses not listed here do nothing, and the current fragment stays on screen.
        when (status) {
            PassengerStatus.UNVERIFIED_PHONE -> showVerifyPhoneFragment()
            PassengerStatus.UNREGISTERED -> showPhoneEntryFragment()
            PassengerStatus.UNFINISHED -> startRegistrationFinish()
            PassengerStatus.ACTIVE -> openSplashAndFinish()
            else -> {
            }
        }

        Logger.d("Current reg. status: [%s]", status)
    }

    private fun openSplashAndFinish() {
        SplytApplication.getInstance().openSplash()
        finish()
    }

    /**
     * Shows the user fragment with its flag holder enabled as a shared argument, on the same
     * sliding back-stack configuration as the other steps.
     */
    fun unregisterEventBus() {
        val fragment = RegistrationUserFragment()
        val flagHolder = RegistrationUserFragment.FlagHolder()
        flagHolder.enabled = true
        fragment.putSharedArgument(flagHolder)
        showSlideFragment(fragment)
    }

    fun fetchPartnerInfo() {
        // The fetch is skipped once partnerInfo is set. Calls made before the first success each
        // start their own request.
        if (partnerInfo == null) {
            val controller = PartnerController(this, object : GetPartnerRequest.Listener() {
                override fun onSuccess(responseData: GetPartnerRequest.ResponseData?) {
                    if (responseData != null) {
                        // Only the first partner area is used. It may be null, and
                        // PartnerFeatureSupplier then reports no features.
                        val partnerArea = responseData.partnerAreas?.firstOrNull()
                        val partner = responseData.partner
                        // A missing partner or missing flags count as not required.
                        val isOnlinePaymentRequired = partner?.flags?.isOnlinePaymentMethodRequired ?: false
                        onlinePaymentRequired = isOnlinePaymentRequired
                        // If responseData is null nothing is assigned, so partnerInfo stays null
                        // and the next routing call fetches again.
                        partnerInfo = ChoiceConfiguration(PartnerFeatureSupplier(partnerArea))
                    }
                }
            })
            controller.fetch()
        }
    }

    private fun fetchProfile() {
        // The result reaches retrieveProfileListener, which calls registerEventBus again.
        ProfileRetriever(this, retrieveProfileListener).requestProfile()
    }

    private fun startRegistrationFinish() {
        val user = currentPassenger
        // Without a current passenger nothing is shown.
        if (user != null) {
            when {
                // When personal information is present, the finish request runs; on success the
                // profile is loaded and the payment-method tabs are shown.
                !user.hasPersonalInformation() -> showPersonalInfoFragment()
                else -> FinishRegistrationController(this, finishRegistrationListener).register()
            }
        }
    }

    /**
     * Each step is wrapped in a slide configuration that is added to the back stack with the
     * toolbar hidden. It goes through the overridden showFragmentWith, so the help item visibility
     * is updated too.
     */
    private fun showSlideFragment(fragment: BasePassengerFragment) {
        val slideFragment = SlideBookingFragment()
        slideFragment.setAddToBackStack(true)
        slideFragment.setShowToolbar(false)
        showFragmentWith(fragment, slideFragment)
    }

    private fun showPhoneEntryFragment() {
        val fragment = RegistrationUserFragment()
        showSlideFragment(fragment)
    }

    private fun showVerifyPhoneFragment() {
        val argumentData = VerifyPhoneFragment.SavedState()
        // The phone to verify comes from the application state cache, not from the passenger
        // object.
        argumentData.phone = ApplicationStateCache.get().primaryPhone

        val fragment = VerifyPhoneFragment()
        fragment.putItemArgument(argumentData)
        showSlideFragment(fragment)
    }

    override fun shouldShowUpButton(): Boolean {
        return true
    }

    private fun showPersonalInfoFragment() {
        showSlideFragment(RegistrationPersonalFragment())
    }

    private fun contactSupport() {
        val currentUser = currentPassenger

        // The passenger's email takes precedence over the one from the email provider.
        val email = currentUser?.email ?: emailHolder?.getEmail()

        // A null or blank email shows the generic help dialog. Otherwise support is set up for
        // that email, and on success the contact screen opens or on failure a message is shown.
        if (email.isNullOrBlank()) {
            DialogFactory.createRegistrationHelpDialog(this)?.show()
        } else {
            ZendeskUserInitializer(this, object : com.zendesk.service.ZendeskCallback<String>() {
                override fun onSuccess(s: String) {
                    startActivity(Intent(this@RegistrationActivity, ContactZendeskActivity::class.java))
                }

                override fun onError(errorResponse: com.zendesk.service.ErrorResponse) {
                    DialogHelper.showMessage(R.string.dialog_support_init_failed)
                }
            }).initForEmail(email!!)
        }
    }

    /**
     * This fragment hides the help item, because updateHelpMenuVisibility treats
     * PaymentMethodTabsFragment that way.
     */
    private fun showHomeFragment() {
        val fragment = PaymentMethodTabsFragment()
        showFragmentWith(fragment)
    }

    /**
     * Both overloads delegate first and then update the help item for the new fragment.
     */
    override fun showFragmentWith(fragment: ScreenFragment?) {
        super.showFragmentWith(fragment)
        updateHelpMenuVisibility(fragment)
    }

    override fun showFragmentWith(fragment: ScreenFragment?, fragmentTransactionOptions: FragmentConfig) {
        super.showFragmentWith(fragment, fragmentTransactionOptions)
        updateHelpMenuVisibility(fragment)
    }

    override fun onResult(method: PaymentMethod) {
        // A method added without a redirect goes straight to onMethodAdded, just like a result
        // coming back from the 3DS flow.
        onMethodAdded(method.id)
    }

    /**
     * The 3DS screen reports back through onActivityResult with the same request code.
     */
    override fun onMessage(redirectUrl: String, returnUrl: String) {
        // 605: request code for adding a payment method
        ThreeDSActivity.start(this, redirectUrl, returnUrl, 605,
                ADDED_PAYMENT_METHOD)
    }

    /**
     * Handle an added payment method.

     * @param methodId id of [PaymentMethod] instance
     */
    private fun onMethodAdded(methodId: String?) {
        storePaymentPreferences(methodId)
        registerEventBus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            605 -> {
                // The added method is read as a shared object from the result intent. If it is
                // absent, onMethodAdded receives a null id.
                val method = SharedObjectHelper.getSharedObject(data) as PaymentMethod?
                onMethodAdded(if (null != method) method.id else null)
            }
        }
    }

    /**
     * Store the payment type and, for online payment, the payment method.

     * @param methodId identifier
     */
    private fun storePaymentPreferences(methodId: String?) {
        // Worked example: with paymentType ON_BOARD_CARD and a partner that allows only cash, the
        // result is ON_BOARD_CASH. With partnerInfo null it is ONLINE. Any other paymentType, null
        // included, gives ONLINE.
        val type = when (paymentType == PaymentType.ON_BOARD_CARD) {
            true -> when {
                partnerInfo?.isAllowPaymentOnBoardCard ?: false -> PaymentType.ON_BOARD_CARD
                partnerInfo?.isAllowPaymentOnBoardCash ?: false -> PaymentType.ON_BOARD_CASH
                else -> PaymentType.ONLINE
            }
            false -> PaymentType.ONLINE
        }

        AppConfig.setPaymentType(type)

        // The method id is stored only for ONLINE with a non-null id. Otherwise the previously
        // selected method id is left untouched.
        if (type == PaymentType.ONLINE) {
            // always provide identifier for the Online integration
            if (methodId != null) {
                AppConfig.setSelectedPaymentMethodId(methodId)
            }
        }
    }

    override fun onDismiss() {
        // The saved paymentType is ignored here; card wins over cash, and ONLINE is the fallback.
        // For example, a partner allowing both gives ON_BOARD_CARD, and no partner info gives
        // ONLINE.
        val type = when (partnerInfo?.isAllowPaymentOnBoardCard ?: false) {
            true -> PaymentType.ON_BOARD_CARD
            else -> when (partnerInfo?.isAllowPaymentOnBoardCash ?: false) {
                true -> PaymentType.ON_BOARD_CASH
                else -> PaymentType.ONLINE
            }
        }
        AppConfig.setPaymentType(type)

        registerEventBus()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_help_modern, menu)
        helpMenuItem = menu?.findItem(R.id.menu_help_modern)

        // Only a PaymentMethodTabsFragment in the container is passed on. Any other fragment
        // becomes null, which leaves the item's default visibility unchanged.
        val containerId = ResourceIds.ViewIds.fragment_container
        val fragmentById = fragmentManager.findFragmentById(containerId)
        var screenFragment: ScreenFragment? = null
        if (fragmentById is PaymentMethodTabsFragment) {
            screenFragment = fragmentById
        }

        updateHelpMenuVisibility(screenFragment)
        return true
    }

    private fun updateHelpMenuVisibility(fragment: ScreenFragment?) {
        // A null fragment, or a menu item not created yet, changes nothing. Web and payment-tab
        // fragments hide the item, and every other fragment shows it.
        fragment?.let {
            val hideMenu = fragment is WebFragment || fragment is PaymentMethodTabsFragment
            helpMenuItem?.isVisible = !hideMenu
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_help_modern -> contactSupport()
        }
        // Base handling still runs after contactSupport, because the selection is not consumed.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Store the provider of the entered email, used for support
     * when no passenger is available yet.

     * @param email Provided email value
     */
    override fun setCallback(email: EmailProvider?) {
        emailHolder = email
    }

    /**
     * After the pop, the container is checked again once the transition delay has passed. This
     * check hides the item only for a WebFragment, unlike updateHelpMenuVisibility, which also
     * hides it for payment tabs.
     */
    override fun exitOrPopBack(clearSharedObject: Boolean) {
        super.exitOrPopBack(clearSharedObject)
        // refresh the help menu state after a delay
        MainThreadHelper.postDelayed(UiTimings.getTransitionDelay()) {
            val fragment = fragmentManager.findFragmentById(R.id.fragment_container)
            helpMenuItem?.isVisible = fragment !is WebFragment
        }
    }

    /**
     * With registration pre-pop data present, sign-up uses the pre-pop type. Otherwise it is a
     * plain sign-up. Either way, success fetches the profile and routes again.
     */
    fun submitSignUp(result: SignupRequest.Parameters) {
        val controller = SignUpController(this, signupListener)
        val prePop = getRegistrationPrePop()
        if (prePop != null) {
            controller.signUpWithMethod(result, prePop.type)
        } else {
            controller.signUp(result)
        }
    }

    interface EmailProvider {
        fun getEmail(): String?
    }

    private val signupListener = object : SignupRequest.Listener() {
        override fun onSuccess(request: SignupRequest, responseData: SignupRequest.ResponseData) {
            this@RegistrationActivity.fetchProfile()
        }
    }

    private val retrieveProfileListener = object : RetrieveProfileRequest.Listener() {
        override fun onSuccess(responseData: RetrieveProfileRequest.ResponseData?) {
            this@RegistrationActivity.registerEventBus()
        }
    }

    private val finishRegistrationListener = object : FinishRegistrationRequest.Listener() {
        override fun onSuccess(responseData: FinishRegistrationRequest.ResponseData?) {
            AnalyticsTracker.trackEvent(R.string.anl_event_finish_registration)

            // The loaded result is not checked; the home fragment is shown whether or not the
            // profile load succeeded.
            this@RegistrationActivity.loadProfile { success: Boolean, user: Passenger? ->
                this@RegistrationActivity.showHomeFragment()
            }
        }
    }

    /**
     * Adapts a partner area to the feature provider used by ChoiceConfiguration. A null area
     * yields null features.
     */
    class PartnerFeatureSupplier(private val area: PartnerArea?) : ChoiceConfiguration.FeatureProvider {

        override fun get(): AreaFeatures? {
            return area?.featureInfo
        }
    }

    private val updatePhoneListener = object : UpdatePhoneRequest.Listener() {
        override fun onSuccess(responseData: UpdatePhoneRequest.ResponseData?) {
            // The registration helper is cleared before the profile is fetched again and the flow
            // routes by the updated status.
            RegistrationHelper.clear()
            this@RegistrationActivity.showSplytDialog()
        }
    }

    fun updatePhone(phone: PhoneNumber?) {
        PhoneUpdateController(this, updatePhoneListener).updatePhone(phone)
    }

    /**
     * The key is passed to ThreeDSActivity.start together with request code 605 in onMessage.
     */
    companion object {
        /**
         * Define callback key
         */
        private const val ADDED_PAYMENT_METHOD = "KEY_ADDED_METHOD"
    }
}
