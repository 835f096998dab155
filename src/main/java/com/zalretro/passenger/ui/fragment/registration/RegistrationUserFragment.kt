/*
 * Collects the email, password and phone number (with a country dial code) for passenger
 * registration, then either submits a new sign-up or updates the phone of a passenger whose cached
 * status says registration is in progress. Views are bound in notifyDelegatesInit, and the
 * selected CountryConfig is the shared state: it comes from saved state, the default country, the
 * cached passenger or the picker result, and it drives both the dial prefix and the PhoneNumber
 * built on submit. Submission runs from the ScrollActionHandler's onCollapsed callback, and only
 * after FormValidator accepts the fields. While resumed, the fragment registers itself with the
 * host as the email provider and unregisters on pause.
 */
package com.zalretro.passenger.ui.fragment.registration

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.validation.EmailValidator
import com.zalretro.common.validation.Validator
import com.zalretro.common.view.SplytTextView
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.passenger.config.CountryDefaults
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.controller.network.signup.SignupRequest
import com.zalretro.passenger.model.CountryConfig
import com.zalretro.passenger.model.PhoneNumber
import com.zalretro.passenger.ui.activity.SplashActivity
import com.zalretro.passenger.ui.activity.modal.CountryFlagPickerActivity
import com.zalretro.passenger.ui.activity.modal.CountryPickerActivity
import com.zalretro.passenger.ui.activity.registration.RegistrationActivity
import com.zalretro.passenger.ui.activity.registration.RegistrationCallback
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.fragment.info.LegalFragment
import com.zalretro.passenger.ui.fragment.info.LegalPage
import com.zalretro.passenger.ui.view.FormValidator
import com.zalretro.passenger.ui.view.PasswordToggle
import com.zalretro.passenger.ui.view.registration.CountryPickerView
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.scroll.ScrollActionAdapter
import com.zalretro.passenger.util.shared.scroll.ScrollActionHandler

import fr.airweb.lestaxisbleus.R

/**
 * Implements EmailProvider so the hosting registration activity can read the typed email while
 * setResultCallback has this fragment registered.
 */
class RegistrationUserFragment : BasePassengerFragment(), RegistrationActivity.EmailProvider {

    private lateinit var formValidator: FormValidator
    /**
     * Stays null until a country is set; it survives recreation through countryConfigKey in
     * onSaveInstanceState and onPrepareView.
     */
    private var countryConfig: CountryConfig? = null

    private lateinit var buttonNext: Button
    private lateinit var scrollView: ScrollView
    private lateinit var textEmail: ValidationEditText
    private lateinit var textPassword: ValidationEditText
    private lateinit var textPhoneNumber: ValidationEditText
    private lateinit var prefixPhoneNumber: SplytTextView
    private lateinit var countryPickerView: CountryPickerView
    private lateinit var passwordEye: PasswordToggle

    /**
     * Read from the fragment arguments in onCreate; its enabled flag decides what the back button
     * does in onBackPressed.
     */
    private var stateHolder: FlagHolder? = null

    /**
     * Tags the country picker launch; onActivityResult ignores any result carrying a different
     * code.
     */
    private val requestCode = 5

    private val countryConfigKey = "countryConfigObj"

    /**
     * The handler is installed at construction, before any view exists; its callbacks read the
     * lateinit scrollView and buttonNext, so calling them before notifyDelegatesInit would throw.
     */
    init {
        setMap(ScrollActionHandler(createHandlerCallbacks()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // When the arguments carry no shared FlagHolder, a fresh one with enabled false is used.
        var holder: FlagHolder? = SharedObjectHelper.getSharedObjectFromBundle<FlagHolder>(arguments) ?: FlagHolder()
        if (holder == null) {
            Logger.error("Data was null")
            finishActivity()
            holder = FlagHolder()
        }
        stateHolder = holder
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Paired with the null registration in onPause, so the host only queries this fragment
        // while it is in the foreground.
        setResultCallback(this)

        if (textPhoneNumber.hasFocus()) {
            ViewUtils.resumeView(textPhoneNumber)
        }

        AnalyticsTracker.trackScreen(R.string.anl_screen_register_user)
    }

    override fun onPrepareView(savedInstanceState: Bundle?) {
        super.onPrepareView(savedInstanceState)
        // Only a recreated fragment restores a country; on a first launch countryConfig stays null
        // and notifyDelegatesInit falls back to the default country.
        if (savedInstanceState != null) {
            countryConfig = savedInstanceState.getParcelable(countryConfigKey)
        }
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        // Each `as? ... !!` turns a missing view or a view of another type into a
        // NullPointerException rather than a ClassCastException.
        scrollView = (rootView.findViewById<View>(R.id.scroll_view) as? ScrollView)!!
        textEmail = (rootView.findViewById<View>(R.id.email_edit_text) as? ValidationEditText)!!
        textPassword = (rootView.findViewById<View>(R.id.password_edit_text) as? ValidationEditText)!!
        textPhoneNumber = (rootView.findViewById<View>(R.id.phone_number) as? ValidationEditText)!!
        buttonNext = findButton(R.id.registration_button_next)!!
        prefixPhoneNumber = (rootView.findViewById<View>(R.id.prefix_phone_phone) as? SplytTextView)!!
        countryPickerView = (rootView.findViewById<View>(R.id.country_picker) as? CountryPickerView)!!

        textEmail.setTextValidator(EmailValidator())
        textPassword.setTextValidator(Validator())

        countryPickerView.setOnClickListener { openCountryPicker() }
        textPassword.setOnEditorActionListener(editorActionListener)

        val passwordToggleEye = (rootView.findViewById<View>(R.id.password_eye) as? ImageView)!!
        passwordEye = PasswordToggle(textPassword, passwordToggleEye)
        passwordEye.togglePasswordVisibility()

        formValidator = FormValidator(activity, buttonNext)
        // During an in-progress registration, email and password are prefilled and disabled, so
        // only the phone field is validated.
        if (!isRegistrationInProgress) {
            formValidator.addFields(textEmail, textPassword)
        }
        formValidator.addFields(textPhoneNumber)

        // A restored country wins over the default, and prefillFields may still replace it with
        // the passenger's country, so this call must come first.
        setCountryConfig(countryConfig ?: CountryDefaults.defaultCountry())
        prefillFields()
        setupTermsLinks()
    }

    override fun onPause() {
        super.onPause()
        setResultCallback(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // putParcelable accepts null, so a fragment with no country is restored with none.
        outState.putParcelable(countryConfigKey, countryConfig)
        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed(forced: Boolean): Boolean {
        // When the flag is set and the host is a RegistrationActivity, back shows the cancel
        // dialog. Otherwise it restarts SplashActivity with NEW_TASK|CLEAR_TOP and finishes the
        // host. Both paths report the event as handled.
        if (stateHolder != null && stateHolder!!.enabled) {
            val activity = activity as? RegistrationActivity
            if (activity != null) {
                activity.showCancelDialog()
                return true
            }
        }
        val intent = Intent(activity, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        activity.finish()
        return true
    }

    override val layoutId get() = R.layout.fragment_registration_user

    override val title: String get() {
        val title = getString(R.string.registration_user_title)
        // Falls back to an empty title if the lookup gives null.
        return title ?: ""
    }

    override val isFullscreen get() = true

    /**
     * Consumes the action only for IME_ACTION_NEXT from textEmail while no country is set, opening
     * the picker instead. Every other action returns false so the default editor handling
     * continues.
     */
    private val editorActionListener = TextView.OnEditorActionListener { v, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_NEXT && v === textEmail) {
            // no country selected yet
            if (countryConfig == null) {
                openCountryPicker()
                return@OnEditorActionListener true
            }
        }
        false
    }

    /**
     * Returns the live field text, so an empty field yields an empty string rather than null.
     */
    override fun getEmail(): String?
        = textEmail.text.toString()

    private fun openCountryPicker() {
        // The chosen country comes back through onActivityResult under requestCode.
        CountryFlagPickerActivity.launch(this, requestCode, countryConfig)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or data-less result leaves the current country unchanged.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == this.requestCode) {
            onCountryPicked(data)
        }
    }

    private fun onCountryPicked(data: Intent) {
        // If no picker arguments can be read from the intent, the country stays as it was.
        SharedObjectHelper.getSharedObject<CountryPickerActivity.CountryPickerArguments>(data)?.let {
            setCountryConfig(it.country)
        }
    }

    /**
     * Expects the registration_terms text to be a SpannedString with at least two StyleSpans. The
     * first returned span becomes the terms link and the second the privacy policy link. A plain
     * String would fail the cast, and fewer than two spans would fail the index.
     */
    private fun setupTermsLinks() {
        val textView = findTextView(R.id.registration_terms)!!

        val text= textView.text as SpannedString
        val allSpans = text.getSpans(0, text.length, StyleSpan::class.java)
        // Works on a spannable copy so the new click and colour spans can be added on top of the
        // existing styling.
        val ss1 = SpannableString.valueOf(text)

        val start1 = text.getSpanStart(allSpans[0])
        val end1 = text.getSpanEnd(allSpans[0])
        // SPAN_INCLUSIVE_EXCLUSIVE covers start up to end minus one; for example, a span from 10
        // to 15 marks five characters.
        ss1.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                LegalFragment.openLegalPage(LegalPage.TERMS_REGISTER, getHostActivity2())
            }
        }, start1, end1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ss1.setSpan(
            ForegroundColorSpan(ViewUtils.getColor(R.color.styleColourPrimary)),
            start1,
            end1,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        val start2 = text.getSpanStart(allSpans[1])
        val end2 = text.getSpanEnd(allSpans[1])
        ss1.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                LegalFragment.openLegalPage(LegalPage.PRIVACY_POLICY, getHostActivity2())
            }
        }, start2, end2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ss1.setSpan(
            ForegroundColorSpan(ViewUtils.getColor(R.color.styleColourPrimary)),
            start2,
            end2,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        textView.text = ss1
        // Without LinkMovementMethod, taps on the ClickableSpans would not call onClick.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun prefillFields() {
        // Pre-populated data from the activity takes priority and fills only the email, leaving
        // every field editable.
        val registrationPrepop = (activity as? RegistrationActivity)?.getRegistrationPrePop()

        if (registrationPrepop != null) {
            textEmail.setText(registrationPrepop.email)
        } else if (isRegistrationInProgress) {
            currentPassenger()?.let { passenger ->
                textEmail.setText(passenger.email)
                // A placeholder string, not the real password; in this mode the password is
                // neither validated nor sent, since submitForm takes the phone-update path.
                textPassword.setText(R.string.holder_password)
                textPhoneNumber.setText(passenger.primaryPhone.number)
                setCountryConfig(passenger.primaryPhone.countryCodeObject)

                textEmail.isEnabled = false
                textPassword.isEnabled = false
                passwordEye.disable()
            }
        }
    }

    /**
     * False when there is no cached passenger or no status, so such users get the sign-up path.
     */
    private val isRegistrationInProgress: Boolean
        get() = currentPassenger()?.status?.isDuringRegistration == true

    private fun currentPassenger() = ApplicationStateCache.passenger

    private fun phoneNumber(): PhoneNumber {
        val phoneNumber = PhoneNumber()
        // Left null when no country is selected.
        phoneNumber.countryCode = countryConfig?.dial
        phoneNumber.number = textPhoneNumber.text.toString()
        return phoneNumber
    }

    /**
     * `with` returns its block's last expression, so the trailing `this` makes the function return
     * the filled Parameters.
     */
    private fun buildSignupParameters() = with(SignupRequest.Parameters()) {
        email = textEmail.text.toString()
        password = textPassword.text.toString()
        phone = phoneNumber()
        this
    }

    /**
     * A null config is stored but leaves the picker view and prefix showing the previous country.
     */
    private fun setCountryConfig(config: CountryConfig?) {
        countryConfig = config
        config?.let {
            countryPickerView.showCountry(config)
            prefixPhoneNumber.text = config.formattedDial
        }
    }

    private fun setResultCallback(callback: RegistrationActivity.EmailProvider?) {
        val activity = activity
        // Hosts that do not implement RegistrationCallback are simply not notified.
        if (activity is RegistrationCallback) {
            (activity as RegistrationCallback).setCallback(callback)
        }
    }

    private fun submitForm() {
        // If the host is not a RegistrationActivity, activity is null and neither branch sends
        // anything.
        if (formValidator.validate()) {
            val activity = activity as? RegistrationActivity
            if (isRegistrationInProgress) {
                val primaryPhone = currentPassenger()?.primaryPhone
                val phone = PhoneNumber(countryConfig, textPhoneNumber.text.toString())

                // User didn't change their phone number
                if (phone.fullNumber == primaryPhone?.fullNumber) {
                    activity?.showSplytDialog()
                    return
                }

                AnalyticsTracker.trackScreen(R.string.anl_screen_edit_mobile_number)

                // Copies the existing phone id so the update targets the passenger's current phone
                // record rather than creating one.
                primaryPhone?.let {
                    phone.id = it.id
                }
                activity?.updatePhone(phone)
            } else {
                // A new user signs up with email, password and the phone built from the selected
                // dial code.
                val params = buildSignupParameters()
                activity?.submitSignUp(params)
            }
        }
    }

    private fun createHandlerCallbacks(): ScrollActionAdapter {
        return object : ScrollActionAdapter() {

            override fun contextFor(handler: ScrollActionHandler): Context {
                return hostActivity(handler)
            }

            override fun onCollapsed(handler: ScrollActionHandler) {
                submitForm()
            }

            /**
             * Shows the generic "next" label in the ACTION state and defers to the adapter default
             * for every other state.
             */
            override fun buttonLabel(
                handler: ScrollActionHandler,
                state: ScrollActionHandler.ScrollButtonState
            ) = if (state == ScrollActionHandler.ScrollButtonState.ACTION) {
                getString(R.string.generic_next)
            } else {
                super.buttonLabel(handler, state)
            }

            override fun getScrollView(handler: ScrollActionHandler): ScrollView {
                return scrollView
            }

            override fun getTextView(handler: ScrollActionHandler): TextView {
                return buttonNext
            }

            fun hostActivity(handler: ScrollActionHandler): Activity {
                return activity
            }
        }
    }

    /**
     * A mutable flag passed in through the fragment arguments; it defaults to false, which routes
     * back presses to SplashActivity.
     */
    class FlagHolder {
        var enabled: Boolean = false
    }

}
