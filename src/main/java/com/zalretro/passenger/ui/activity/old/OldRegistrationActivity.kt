/*
 * Walks a passenger through registration in one fragment container. registerEventBus reads the
 * current passenger's status and shows the matching step, or opens the splash and finishes once
 * the account is active. Signup, finish-registration and profile listeners reload the profile and
 * route back through registerEventBus, so each completed step re-checks the status. Partner choice
 * settings are fetched only while unset, and are kept with the payment type and online-payment
 * flag in the saved-instance bundle. Payment results from ResultCallback, including a 3DS round
 * trip, are written to AppConfig before routing resumes.
 */
package com.zalretro.passenger.ui.activity.old

import android.content.Intent
import android.os.Bundle
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.view.base.BaseActivity as BaseCommonActivity
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.booking.types.ChoiceConfiguration
import com.zalretro.passenger.booking.types.PaymentType
import com.zalretro.passenger.payment.PaymentMethod
import com.zalretro.passenger.friends.RegistrationPrePop
import com.zalretro.passenger.model2.PassengerStatus
import com.zalretro.passenger.controller.callback.ResultCallback
import com.zalretro.passenger.controller.account.ProfileRetriever
import com.zalretro.passenger.controller.trip.partner.PartnerController
import com.zalretro.passenger.controller.signup.FinishRegistrationController
import com.zalretro.passenger.controller.signup.SignUpController
import com.zalretro.passenger.controller.network.partner.GetPartnerRequest
import com.zalretro.passenger.controller.network.signup.FinishRegistrationRequest
import com.zalretro.passenger.controller.network.signup.SignupRequest
import com.zalretro.passenger.controller.network.user.RetrieveProfileRequest
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.activity.registration.RegistrationActivity
import com.zalretro.passenger.ui.activity.payment.PaymentAddActivity
import com.zalretro.passenger.ui.activity.payment.ThreeDSActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.fragment.SlideBookingFragment
import com.zalretro.passenger.ui.fragment.dialog.DialogFactory
import com.zalretro.passenger.ui.fragment.payment.AddCardFragment as PaymentAddFragment
import com.zalretro.passenger.ui.fragment.old.RegistrationGenderFragment
import com.zalretro.passenger.ui.fragment.old.RegistrationPersonalFragment
import com.zalretro.passenger.ui.fragment.registration.RegistrationUserFragment
import com.zalretro.passenger.ui.fragment.old.VerifyPhoneFragment
import com.zalretro.passenger.ui.fragment.registration.VerifyPhoneFragment.SavedState as VerifyPhoneArgs
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

class OldRegistrationActivity : BaseActivity(),
        ResultCallback,
    CallbackHolder {
    private var callback: RegistrationCallback? = null
    /**
     * Null until the partner fetch in unregisterEventBus succeeds or the bundle restores it. While
     * null, savePaymentChoice and onDismiss treat every on-board option as not allowed.
     */
    private var partnerSettings: ChoiceConfiguration? = null
    private var onlinePaymentRequired = false
    /**
     * Set through setPaymentType. Null makes savePaymentChoice fall back to ONLINE.
     */
    private var paymentType: PaymentType? = null
    /**
     * Bundle keys for the three fields above, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private val requirePaymentKey = "KEY_PARTNER_REQUIRE_PAYMENT"
    private val partnerChoiceKey = "KEY_PARTNER_CHOICE"
    private val paymentTypeKey = "KEY_PAYMENT_TYPE"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Routing is skipped when fragments were saved, so a recreated activity keeps its restored
        // step instead of pushing another one onto the back stack.
        if (!BaseCommonActivity.hasSavedFragments(savedInstanceState)) {
            this.registerEventBus()
        }
        // With a null bundle the fields keep null or false. The as? cast also gives null if the
        // stored value is not a PaymentType.
        this.paymentType = savedInstanceState
                ?.getSerializable(paymentTypeKey) as? PaymentType
        this.partnerSettings = savedInstanceState
                ?.getParcelable<ChoiceConfiguration>(partnerChoiceKey)
        this.onlinePaymentRequired = savedInstanceState
                ?.getBoolean(requirePaymentKey) ?: false
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_registration)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(paymentTypeKey, paymentType)
        outState.putParcelable(partnerChoiceKey, partnerSettings)
        outState.putBoolean(requirePaymentKey, onlinePaymentRequired)
    }

    override fun getLayoutResId(): Int = R.layout.activity_generic_fragment

    override fun getDefaultTitle(): String = getString(R.string.registration_user_title) ?: ""

    /**
     * A non-null result makes submitSignup call signUpWithMethod with the pre-populated type
     * instead of plain signUp.
     */
    fun setupNavigation(): RegistrationPrePop? {
        return ApplicationStateCache.get().registrationPrePop
    }

    /**
     * Shows the registration cancel dialog. exitOrPopBack calls it, so leaving the flow asks
     * first.
     */
    fun getSensorManager() {
        DialogFactory
                .createRegistrationCancelDialog(this)
                .show()
    }

    /**
     * The profile reload ends in registerEventBus through retrieveProfileListener.
     */
    fun getShakeListener() {
        reloadProfile()
    }

    fun showStandardDialog() {
        this.registerEventBus()
    }

    /**
     * Uses the payment listener, which shows the add-card screen after the profile loads instead
     * of rerouting by status.
     */
    fun showSplytDialog() {
        FinishRegistrationController(this, finishRegistrationPaymentListener).register()
    }

    /**
     * On success, signupListener reloads the profile, which routes to the next step.
     */
    fun submitSignup(result: SignupRequest.Parameters) {
        SignUpController(this, signupListener).let {
            val prePop = setupNavigation()
            if (prePop != null) {
                it.signUpWithMethod(result, prePop.type)
            } else {
                it.signUp(result)
            }
        }
    }

    private fun reloadProfile() {
        ProfileRetriever(this, retrieveProfileListener).requestProfile()
    }

    /**
     * Routes by passenger status. With no current passenger the status stays UNREGISTERED and the
     * user form is shown. For example, UNVERIFIED_PHONE shows phone verification. Statuses not
     * listed show nothing and are only logged.
     */
    fun registerEventBus() {
        val user = BaseActivity.currentPassenger
        var status = PassengerStatus.UNREGISTERED
        user?.let {
            // The partner settings fetch starts only when a passenger exists.
            unregisterEventBus()
            status = it.status
            Logger.d("Have user for registration: [%s, %s, %s]", user, user.id, user.email)
        }

        when (status) {
            PassengerStatus.ACTIVE -> {
                SplytApplication.getInstance().openSplash()
                // Finishing removes this activity, so back navigation from the splash does not
                // return to registration.
                finish()
            }

            PassengerStatus.UNFINISHED -> {
                resumeUnfinished()
            }

            PassengerStatus.UNVERIFIED_PHONE -> {
                showPhoneVerification()
            }

            PassengerStatus.UNREGISTERED -> {
                showUnregisteredScreen()
            }
            else -> {
            }

        }

        Logger.d("Current reg. status: [%s]", status)
    }

    /**
     * This has to go through all of the parts of registration until
     * it reaches an unfinished step, and it resumes registration.
     */
    private fun resumeUnfinished() {
        // Does nothing without a passenger. With personal info present, the gender step is shown
        // whether or not a gender is set. A set gender also starts finish registration, whose
        // listener reloads the profile and reroutes.
        val user = BaseActivity.currentPassenger
        if (user != null) {
            if (!user.hasPersonalInformation()) {
                showPersonalInfo()
            } else {
                if (user.gender != null) {
                    FinishRegistrationController(this,
                        finishRegistrationListener)
                            .register()
                }
                showCompleteProfile()
            }
        }
    }

    private fun showFragment(fragment: BasePassengerFragment) {
        // Each step is added to the back stack with the toolbar hidden, using the
        // SlideBookingFragment settings.
        SlideBookingFragment().let {
            it.setAddToBackStack(true)
            it.setShowToolbar(false)
            this.showFragmentWith(fragment, it)
        }
    }

    private fun showUnregisteredScreen() {
        showFragment(RegistrationUserFragment())
    }

    private fun showPhoneVerification() {
        VerifyPhoneArgs().let {
            // The cached primary phone is passed to the verification fragment as its argument.
            val phone = ApplicationStateCache.get().getPrimaryPhone()
            it.phone = phone
            VerifyPhoneFragment().let { test ->
                test.putItemArgument(it)
                showFragment(test)
            }
        }
    }

    private fun showPersonalInfo() {
        showFragment(RegistrationPersonalFragment())
    }

    private fun showCompleteProfile() {
        showFragment(RegistrationGenderFragment())
    }

    private fun showPaymentAddFragment() {
        // Unlike the status steps, this screen is shown without the SlideBookingFragment settings.
        PaymentAddFragment.Args(true).let {
            PaymentAddFragment().let { test ->
                test.putSharedArgument(it)
                showFragmentWith(test)
            }
        }
    }

    override fun onResult(method: PaymentMethod) {
        // A card added directly saves the choice and resumes routing.
        onPaymentMethodChosen(method.id)
    }

    override fun onMessage(redirectUrl: String, returnUrl: String) {
        // Opens the 3DS page. Its result comes back in onActivityResult under REQUEST_3DS.
        ThreeDSActivity.start(this, redirectUrl,
                returnUrl, REQUEST_3DS  , KEY_ADDED_METHOD)
    }

    /**
     * Saves the chosen payment method and continues registration.
     */
    private fun onPaymentMethodChosen(methodId: String?) {
        savePaymentChoice(methodId)
        this.registerEventBus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_3DS -> {
                // The cast throws if the shared object is not a PaymentMethod. A null method
                // passes a null id, so only the payment type is saved.
                val method = SharedObjectHelper.getSharedObject(data) as PaymentMethod?
                onPaymentMethodChosen(method?.id)
            }
        }
    }

    /**
     * Save the user's payment selection based on what the offering allows.
     */
    private fun savePaymentChoice(methodId: String?) {
        // ON_BOARD_CARD is kept only if the partner allows on-board card. Otherwise it drops to
        // ON_BOARD_CASH when cash is allowed, else to ONLINE. For example, with cash-only settings
        // ON_BOARD_CARD becomes ON_BOARD_CASH. Every other type, ON_BOARD_CASH included, becomes
        // ONLINE.
        val paymentType = if (this.paymentType != null) {
            when (this.paymentType) {
                PaymentType.ON_BOARD_CARD -> {
                    if (partnerSettings?.isAllowPaymentOnBoardCard ?: false) {
                        PaymentType.ON_BOARD_CARD
                    } else if (partnerSettings?.isAllowPaymentOnBoardCash ?: false) {
                        PaymentType.ON_BOARD_CASH
                    } else {
                        PaymentType.ONLINE
                    }
                }

                else -> {
                    PaymentType.ONLINE
                }
            }
        } else {
            PaymentType.ONLINE
        }
        AppConfig.setPaymentType(paymentType)
        // The selected method id is updated only for ONLINE with a non-null id. Otherwise
        // AppConfig's selected id is left untouched.
        if (paymentType === PaymentType.ONLINE) {
            methodId?.let {
                AppConfig.setSelectedPaymentMethodId(it)
            }
        }
    }

    override fun onDismiss() {
        // With no method chosen, this picks the first allowed of on-board card, then on-board
        // cash, else ONLINE. No method id is stored.
        val paymentType = if (partnerSettings?.isAllowPaymentOnBoardCard ?: false) {
            PaymentType.ON_BOARD_CARD
        } else if (partnerSettings?.isAllowPaymentOnBoardCash ?: false) {
            PaymentType.ON_BOARD_CASH
        } else {
            PaymentType.ONLINE
        }
        AppConfig.setPaymentType(paymentType)
        this.registerEventBus()
    }

    override fun exitOrPopBack(showDialog: Boolean) {
        // showDialog is ignored, and the cancel dialog is always shown.
        this.getSensorManager()
    }

    private val signupListener: SignupRequest.Listener = object : SignupRequest.Listener() {
        override fun onSuccess(request: SignupRequest, responseData: SignupRequest.ResponseData) {
            reloadProfile()
        }
    }

    /**
     * Listener for finish registration controller.
     */
    private val finishRegistrationPaymentListener: FinishRegistrationRequest.Listener = object : FinishRegistrationRequest.Listener() {
        override fun onSuccess(result: FinishRegistrationRequest.ResponseData?) {
            AnalyticsTracker.trackEvent(R.string.anl_event_finish_registration)
            // Both loadProfile result values are ignored, and the add-card screen follows once the
            // load completes.
            loadProfile { _, _ ->
                showPaymentAddFragment()
            }
        }
    }

    /**
     * Listener for when the user finishes registration.
     */
    private val finishRegistrationListener: FinishRegistrationRequest.Listener = object : FinishRegistrationRequest.Listener() {
        override fun onSuccess(result: FinishRegistrationRequest.ResponseData?) {
            // Reloading the profile leads to registerEventBus, which shows the next step for the
            // new status.
            reloadProfile()
            AnalyticsTracker.trackEvent(R.string.anl_event_finish_registration)
        }
    }

    private val retrieveProfileListener: RetrieveProfileRequest.Listener = object : RetrieveProfileRequest.Listener() {
        override fun onSuccess(result: RetrieveProfileRequest.ResponseData?) {
            // Qualified this is needed because a bare this here refers to the listener object.
            this@OldRegistrationActivity.registerEventBus()
        }
    }

    override fun setCallback(callback: RegistrationCallback?) {
        this.callback = callback
    }

    fun unregisterEventBus() {
        // partnerSettings is set only inside the response callback, so the guard checks whether a
        // response has arrived yet.
        if (partnerSettings == null) {
            PartnerController(this,
                object : GetPartnerRequest.Listener() {
                    override fun onSuccess(result: GetPartnerRequest.ResponseData?) {
                        result?.let {
                            // Only the first partner area is used. It is null when the list is
                            // null or empty.
                            val partnerArea = it.partnerAreas?.firstOrNull()
                            setOnlinePaymentRequired(it.partner
                                    ?.flags
                                    ?.isOnlinePaymentMethodRequired ?: false)

                            // Builds the settings from the first area. These settings decide what
                            // savePaymentChoice and onDismiss allow.
                            partnerSettings = ChoiceConfiguration(RegistrationActivity.PartnerFeatureSupplier(partnerArea))
                        }
                    }
                }
            ).fetch()
        }
    }

    /**
     * False until partner settings exist. After that it reflects isAllowPaymentOnBoard.
     */
    val isOnlinePaymentAllowed: Boolean
        get() = partnerSettings?.isAllowPaymentOnBoard ?: false

    fun setOnlinePaymentRequired(value: Boolean) {
        this.onlinePaymentRequired = value
    }

    /**
     * Returns the flag taken from the partner's isOnlinePaymentMethodRequired, or false before the
     * fetch.
     */
    fun runDeferred(): Boolean {
        return this.onlinePaymentRequired
    }

    fun setPaymentType(value: PaymentType?) {
        this.paymentType = value
    }


    /**
     * Declares no members. It is the type held in callback and passed through CallbackHolder.
     */
    interface RegistrationCallback {
    }

    companion object {
        /**
         * Request code matched in onActivityResult. KEY_ADDED_METHOD is handed to
         * ThreeDSActivity.start with it.
         */
        private const val REQUEST_3DS = 605
        private const val KEY_ADDED_METHOD = "KEY_ADDED_METHOD"
    }
}
