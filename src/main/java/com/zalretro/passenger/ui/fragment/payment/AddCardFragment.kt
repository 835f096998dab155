/*
 * Collects a payment card's number, expiry date, CVV and, for some countries, a postcode, then
 * submits them through AddCardController and reports the outcome to the hosting activity's
 * ResultCallback. notifyDelegatesInit binds the views and gives every field in fieldOrderList
 * focus, editor-action and text watchers. When a field reaches its length from getMinLength, focus
 * jumps to the next field in that list. A background check decides whether the camera-scan entry
 * is offered, and a scan result arrives through onActivityResult to fill the card number. The
 * selected country in countryHolder decides whether the postcode joins the FormValidator and the
 * focus order.
 */
package com.zalretro.passenger.ui.fragment.payment

import android.content.Intent
import android.graphics.PorterDuff
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.text.Editable
import android.text.InputFilter
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.transitionseverywhere.TransitionSet
import com.zalretro.common.validation.EditTextLengthValidator
import com.zalretro.common.util.KeyboardUtil
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.util.ViewUtils as CommonViewUtils
import com.zalretro.common.util.shared.SimpleTextWatcher
import com.zalretro.common.view.edittext.SplytEditText
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.passenger.config.CountryDefaults
import com.zalretro.passenger.config.DebugConfig
import com.zalretro.passenger.controller.callback.ResultCallback
import com.zalretro.passenger.controller.network.payment.AddCardRequest
import com.zalretro.passenger.controller.trip.payment.AddCardController
import com.zalretro.passenger.model.CountryConfig
import com.zalretro.passenger.data.model.PaymentCard
import com.zalretro.passenger.payment.CardType
import com.zalretro.passenger.ui.activity.modal.CountryFlagPickerActivity
import com.zalretro.passenger.ui.activity.modal.CountryPickerActivity
import com.zalretro.passenger.ui.activity.registration.RegistrationActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.fragment.dialog.DialogFactory
import com.zalretro.passenger.ui.view.FormValidator
import com.zalretro.passenger.ui.view.UnderlineLayout
import com.zalretro.passenger.ui.view.dialog.MessageDialog
import com.zalretro.passenger.ui.view.edittext.CardEditText
import com.zalretro.passenger.ui.view.registration.CountryPickerView
import com.zalretro.passenger.util.DrawableUtils
import com.zalretro.passenger.util.Logger
import com.zalretro.passenger.util.ViewUtils
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.watcher.ExpiryDateWatcher
import com.zalretro.passenger.util.shared.validator.ExpiryDateValidator
import com.zalretro.passenger.util.shared.support.SupportLauncher
import fr.airweb.lestaxisbleus.R
import io.card.payment.CardIOActivity
import io.card.payment.CreditCard
import java.security.GeneralSecurityException
import java.util.Locale

/**
 * Implements EditTextRules so that each EditTextLengthValidator and FieldValidationWatcher asks
 * this fragment for a field's length threshold and whether it is required.
 */
class AddCardFragment : BasePassengerFragment(), EditTextLengthValidator.EditTextRules {

    /**
     * Set in onActivityCreated only when the activity implements ResultCallback, and cleared in
     * onDestroy; every call goes through ?. so nothing is reported while it is null.
     */
    private var paymentListener: ResultCallback? = null
    private lateinit var formValidatorFront: FormValidator
    /**
     * Order in which focus advances; it is mutable because updatePostCodeVisibility adds or
     * removes the postcode field.
     */
    private lateinit var fieldOrderList: MutableList<ValidationEditText>
    /**
     * The last field that gained focus; losing focus never clears it, because setFocusedField only
     * acts when hasFocus is true.
     */
    private var focusedField: SplytEditText? = null
    /**
     * Mirrors the argument of the last updateNextButton call, where true means the Next button is
     * hidden.
     */
    private var buttonHidden: Boolean = false
    /**
     * Auto-advance thresholds per field; CVV is handled separately in getMinLength, and any field
     * missing here gets Int.MAX_VALUE.
     */
    private lateinit var fieldMaxLengthMap: Map<SplytEditText, Int>
    /**
     * Fragment arguments; enabled controls the help label and whether the skip menu or the help
     * menu is inflated.
     */
    private lateinit var data: Args

    private lateinit var buttonScanCard: View
    private lateinit var buttonNext: Button
    private lateinit var textCardNumber: CardEditText
    private lateinit var ivPaymentType: ImageView
    private lateinit var textExpiryDate: ValidationEditText
    private lateinit var textCVV: ValidationEditText
    private lateinit var clearButton: ImageView
    private lateinit var clearPostCodeButton: ImageView
    private lateinit var viewScanCard: View
    private lateinit var layoutScanCard: View
    private lateinit var countryPickerView: CountryPickerView
    private lateinit var progressBar: ProgressBar
    private lateinit var textPostCode: ValidationEditText
    private lateinit var postCodeLayout: UnderlineLayout
    /**
     * Holds the chosen country; setCountry fills it during notifyDelegatesInit with the default
     * country.
     */
    private val countryHolder = SelectedCountryHolder()
    private lateinit var cardExpired: UnderlineLayout
    private lateinit var cardCvv: UnderlineLayout
    private lateinit var errorLabel: UnderlineLayout

    /**
     * A redirect/return URL pair takes precedence; if only one of the two URLs is present, control
     * falls through to the payment object, and if neither is present, no callback runs.
     */
    private val addCardListener = object : AddCardRequest.Listener() {
        override fun onSuccess(data: AddCardRequest.ResponseData?) {
            var redirectUrl: String? = data?.metadata?.redirectUrl
            var returnUrl: String? = data?.metadata?.returnUrl

            if (redirectUrl != null && returnUrl != null) {
                paymentListener?.onMessage(redirectUrl, returnUrl)
            } else if (data != null) {
                val payment = data.metadata?.payment
                if (payment != null) {
                    paymentListener?.onResult(payment)
                }
            }
        }
    }
    /**
     * Starts true and is replaced by the background camera check; updateScanVisibility reads it.
     */
    private var scanAllowed: Boolean = true

    /**
     * Arguments are read before super.onCreate, with a default Args (enabled = false) when the
     * bundle carries no shared object; setHasOptionsMenu makes onCreateOptionsMenu run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        // Ensure that we have some object to pick up
        data = SharedObjectHelper.getSharedObjectFromBundle(arguments) ?: Args()

        if (data == null) {
            Logger.warn("Data was null")
            finishActivity()
            data = Args()
        }

        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_payment_add_card)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // attach to activity
        if (getActivity() is ResultCallback) {
            paymentListener = getActivity() as ResultCallback?
        }
    }

    override val title: String get() {
        return getString(R.string.payment_card_title)
    }

    override val isFullscreen: Boolean get() {
        return true
    }

    override val layoutId: Int get() {
        return R.layout.fragment_payment_card
    }

    /**
     * Order matters here: fieldOrderList and fieldMaxLengthMap reference views found just above,
     * and setCountry must come after formValidatorFront exists, because updatePostCodeVisibility
     * edits both the validator and the focus list.
     */
    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        buttonScanCard = rootView.findViewById(R.id.payment_button_scan_card)
        buttonNext = findButton(R.id.payment_button_next)!!
        textCardNumber = rootView.findViewById(R.id.payment_card_number)
        textExpiryDate = rootView.findViewById(R.id.text_expiry)
        textCVV = rootView.findViewById(R.id.payment_text_cvv)
        viewScanCard = rootView.findViewById(R.id.layout_scan_card)
        layoutScanCard = rootView.findViewById(R.id.layout_scan_card_internal)
        ivPaymentType = rootView.findViewById(R.id.payment_image_card_type)
        clearButton = rootView.findViewById(R.id.payment_clear_button)
        clearPostCodeButton = rootView.findViewById(R.id.payment_clear_postcode_button)
        countryPickerView = rootView.findViewById(R.id.country_picker)
        progressBar = rootView.findViewById(R.id.progress_bar)
        textPostCode = rootView.findViewById(R.id.payment_card_postcode)
        postCodeLayout = rootView.findViewById(R.id.view_postcode_layout)

        fieldOrderList = buildFieldOrder()
        fieldMaxLengthMap = buildMaxLengths()
        // Every field in the focus order, postcode included, gets the shared listeners;
        // textExpiryDate receives a second setTextValidator call further down.
        for (text in fieldOrderList) {
            text.setOnFocusChangeListener(focusChangeListener)
            text.addOnBackPressedListener(textChangeListener)
            text.setOnEditorActionListener(editorActionListener)
            text.addTextChangedListener(FieldValidationWatcher(text))
            text.setTextValidator(EditTextLengthValidator(text, this))
        }

        textCardNumber.updateState()
        buttonNext.setOnClickListener {
            submitIfValid()
        }

        // manual input
        textCardNumber.addTextChangedListener(ClearButtonWatcher(clearButton))
        textPostCode.addTextChangedListener(ClearButtonWatcher(clearPostCodeButton))
        clearButton.setOnClickListener { clearField(textCardNumber) }
        clearPostCodeButton.setOnClickListener { clearField(textPostCode) }

        countryPickerView.setOnClickListener { openCountryPicker() }

        textExpiryDate.setTextValidator(ExpiryDateValidator())
        textExpiryDate.addTextChangedListener(ExpiryDateWatcher(textExpiryDate))

        buttonScanCard.setOnClickListener {
            ensureArguments()
        }

        // Starts with the three card fields only; setCountry adds the postcode when the country
        // needs one.
        formValidatorFront = FormValidator(activity, buttonNext,
            mutableListOf(textCardNumber, textExpiryDate, textCVV)
        )

        // Setting the text runs the watchers attached above, so the clear button and card-type
        // icon start from an empty number.
        textCardNumber.setText("")

        setCountry(CountryDefaults.defaultCountry())
        cardExpired = rootView.findViewById(R.id.card_expired)
        cardCvv = rootView.findViewById(R.id.card_cvv)
        errorLabel = rootView.findViewById(R.id.error_expiry_cvv_label)
        // Expiry and CVV share one delegate so a single label can report an error in either.
        cardExpired.setDelegate(validationDelegate)
        cardCvv.setDelegate(validationDelegate)

        val helpLabel = rootView.findViewById<TextView>(R.id.help_label)
        ViewUtils.setClickableUnderline(helpLabel, View.OnClickListener { openHelp() })
        // The help label is shown only when the arguments have enabled set.
        CommonViewUtils.setVisibleOrGone(helpLabel, data.enabled)

        // run the validation to see if scan is allowed
        runCardValidationTask()
    }

    /**
     * onPreExecute shows a tinted spinner and makes the scan layout INVISIBLE, keeping its space.
     * onPostExecute then either reveals the inner layout or removes the whole scan view when
     * scanning is not allowed.
     */
    private fun runCardValidationTask() {
        object : AsyncTask<Any, Any, Boolean>() {
            override fun doInBackground(vararg params: Any): Boolean? {
                return canScanCardNow()
            }

            override fun onPostExecute(result: Boolean) {
                super.onPostExecute(result)
                scanAllowed = result
                progressBar.visibility = View.GONE
                if (scanAllowed) {
                    layoutScanCard.visibility = View.VISIBLE
                } else {
                    viewScanCard.visibility = View.GONE
                }
            }

            override fun onPreExecute() {
                super.onPreExecute()
                progressBar.indeterminateDrawable.setColorFilter(CommonViewUtils.getColor(R.color
                    .gray3),
                    PorterDuff.Mode.SRC_IN)
                progressBar.visibility = View.VISIBLE
                layoutScanCard.visibility = View.INVISIBLE
            }
        }.execute()
    }

    /**
     * A positive icon resource means a card type was recognised; otherwise the generic card-number
     * icon is shown. This runs after every card-number change and every activity result.
     */
    override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()
        val resId = textCardNumber.paymentType.iconResourceId

        ivPaymentType.setImageDrawable(
            DrawableUtils.loadDrawable(
                if (resId > 0)
                    resId
                else
                    R.drawable.vector_card_number
            )
        )
    }

    /**
     * Enabled arguments get a skip action, whose custom action view needs its own click listener;
     * otherwise the help menu is used.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (data.enabled) {
            inflater.inflate(R.menu.menu_skip, menu)
            val skipItem = menu.findItem(R.id.menu_skip)
            val skipLabel = MenuItemCompat.getActionView(skipItem).findViewById<View>(R.id.skip_label)
            skipLabel?.setOnClickListener { onSkipClicked() }
        } else {
            inflater.inflate(R.menu.menu_help_modern, menu)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        paymentListener = null
    }

    /**
     * Every request code, including unrelated ones, ends by refreshing the card-type icon.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        when (requestCode) {
            POPCODE_REQUEST -> onCardScanned(intent)
            REQ_GET_COUNTRY -> onCountryPicked(intent)
        }

        notifyDelegatesReady()
    }

    /**
     * Expiry text is split on "/", so "08/27" gives month "08" and year "2027". The postcode is
     * sent only for supported countries and is "" otherwise. The outcome arrives through
     * addCardListener, and a GeneralSecurityException is only logged.
     */
    private fun submitCard() {
        if (formValidatorFront.validate()) {
            val splittedDate: List<String> = textExpiryDate.text.toString().split("/")

            val card = PaymentCard.Builder()
                .number<PaymentCard.Builder>(textCardNumber.getRawCardNumber())
                .cvv<PaymentCard.Builder>(textCVV.text.toString())
                .expiryMonth<PaymentCard.Builder>(splittedDate[0])
                .expiryYear<PaymentCard.Builder>("20" + splittedDate[1])
                .build()

            val region: String? = countryHolder.country?.alpha2
            val postcode = if (isPostCodeCountry(region)) textPostCode.text.toString() else ""

            try {
                AddCardController(
                    activity,
                    addCardListener
                )
                    .addCard(card, region, postcode)
            } catch (e: GeneralSecurityException) {
                Logger.error("Failed to submit AddCardController", e)
            }
        }
    }

    /**
     * Shows a message dialog when the device cannot read cards with the camera. Otherwise it
     * starts the scanner with manual entry suppressed and expiry, CVV and postcode not required,
     * so a result carries the number only.
     */
    private fun ensureArguments() {
        AnalyticsTracker.trackEvent(R.string.anl_event_add_card_scan)

        if (!CardIOActivity.canReadCardWithCamera()) {
            val dialog = MessageDialog(activity)
            dialog.setMessage(R.string.dialog_feature_not_ready)
            dialog.show().show()
        } else {
            val intent = Intent(activity, CardIOActivity::class.java)
            intent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true)
            intent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, true)
            intent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, false)
            intent.putExtra(CardIOActivity.EXTRA_USE_PAYPAL_ACTIONBAR_ICON, false)
            intent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false)
            intent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false)
            intent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false)

            startActivityForResult(intent, POPCODE_REQUEST)
        }
    }

    /**
     * A scan fills the card number, re-runs validation and moves focus to the first empty field
     * after it with the keyboard hidden. A cancelled or empty result is only tracked.
     */
    private fun onCardScanned(intent: Intent?) {
        if (intent != null && intent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            val scanResult = intent.getParcelableExtra<CreditCard>(CardIOActivity.EXTRA_SCAN_RESULT)
            textCardNumber.setText(scanResult!!.getFormattedCardNumber())
            formValidatorFront.revalidate()
            requestFocusOn(findFirstEmptyField(textCardNumber), true)
        } else {
            AnalyticsTracker.trackEvent(R.string.anl_event_cancel_scan_card)
        }
    }

    /**
     * Ignores results without a shared object or without a country, keeping the current selection.
     */
    private fun onCountryPicked(intent: Intent?) {
        if (intent != null && SharedObjectHelper.hasSharedObject(intent)) {
            val data = SharedObjectHelper.getSharedObject(intent) as CountryPickerActivity.CountryPickerArguments?
            val country = data?.country
            if (country != null) {
                setCountry(country)
            }
        }
    }

    /**
     * Stores the country first, then refreshes the picker and the postcode state that depends on
     * it.
     */
    private fun setCountry(country: CountryConfig) {
        countryHolder.country = country

        // refresh the view
        countryPickerView.showCountry(country)
        updatePostCodeVisibility(country)
    }

    /**
     * The postcode is cleared on every call, even when the same country is picked again. The
     * contains and hasField checks keep repeated picks from adding duplicates, and a re-added
     * postcode goes to the end of the order, after CVV.
     */
    private fun updatePostCodeVisibility(country: CountryConfig?) {
        val show = isPostCodeCountry(country?.alpha2)
        CommonViewUtils.setVisibleOrGone(postCodeLayout, show)
        textPostCode.setText("")

        if (show) {
            if (!formValidatorFront.hasField(textPostCode)) {
                formValidatorFront.addFields(textPostCode)
            }
            if (!fieldOrderList.contains(textPostCode)) {
                fieldOrderList.add(textPostCode)
            }
        } else {
            formValidatorFront.removeField(textPostCode)
            fieldOrderList.remove(textPostCode)
        }

        formValidatorFront.revalidate()
    }

    /**
     * Compares the region with each supported locale's country code, ignoring case; for example
     * "gb" matches Locale.UK's "GB", and a null region matches nothing.
     */
    private fun isPostCodeCountry(country: String?): Boolean {
        for (locale in SUPPORTED_LOCALES) {
            if (locale.country.equals(country, ignoreCase = true)) {
                return true
            }
        }

        return false
    }

    /**
     * Only gaining focus is recorded; losing it is ignored.
     */
    private val focusChangeListener = object : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (v is SplytEditText) {
                Logger.debug("FOCUS CHANGED %s %b", v, hasFocus)
                setFocusedField(v, hasFocus)
            }
        }
    }

    /**
     * A back press inside a field brings the Next button back after the usual delay.
     */
    private val textChangeListener = object : SplytEditText.OnBackPressedListener {
        override fun onBackPressed(view: SplytEditText) {
            updateNextButton(false)
        }
    }

    /**
     * The IME Next action or an Enter key advances to the next field. Returning true consumes the
     * event, so the default IME handling does not also run.
     */
    private val editorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            return when {
                actionId == EditorInfo.IME_ACTION_NEXT || event?.keyCode == KeyEvent.KEYCODE_ENTER -> {
                    getPoolOfferListener()
                    true
                }

                else -> false
            }
        }
    }

    private fun unregisterEventBus() {
        CommonViewUtils.pauseView(focusedField)
        updateNextButton(false)
    }

    /**
     * Advances one step in fieldOrderList. Leaving CVV first calls unregisterEventBus, which
     * pauses the focused field and schedules the Next button. At the last field nextFieldFrom
     * returns that same field, so moveFocusTo does nothing.
     */
    private fun getPoolOfferListener() {
        val currentField = getFocusedEditText()
        val nextField = nextFieldFrom(true)

        if (currentField === textCVV) {
            unregisterEventBus()
        }

        moveFocusTo(nextField)
    }

    /**
     * submitCard checks the form again itself, so either entry point submits only a valid form.
     */
    private fun submitIfValid() {
        if (formValidatorFront.validate()) {
            submitCard()
        }
    }

    /**
     * Posted with a 200 ms delay by updateNextButton, which first removes any pending copy so only
     * the latest request takes effect.
     */
    private val showButtonRunnable = object : Runnable {
        override fun run() {
            buttonNext.setVisibility(View.VISIBLE)
        }
    }

    /**
     * The CVV length depends on the detected card type, with AMEX using its own resource. Each
     * call also reinstalls a LengthFilter on textCVV, so the allowed typing length follows the
     * current card type.
     */
    override fun getMinLength(editText: SplytEditText): Int {
        if (editText == textCVV) {
            val resId: Int =
                if (textCardNumber.paymentType == CardType.AMEX) {
                    R.integer.payment_card_cvv_amex_len
                } else {
                    R.integer.payment_card_cvv_len
                }

            // setup the length for the user
            val len = resources.getInteger(resId)
            textCVV.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(len))

            return len
        }

        // Fields not in the map get Int.MAX_VALUE, so they never reach the auto-advance threshold.
        val i = fieldMaxLengthMap.get(editText)
        return i?:Int.MAX_VALUE
    }

    /**
     * Only the postcode is required, and FieldValidationWatcher never auto-advances from a
     * required field.
     */
    override fun isRequired(editText: SplytEditText): Boolean {
        return editText == textPostCode
    }

    /**
     * Clears the field and refocuses it, but hides the keyboard rather than showing it.
     */
    private fun clearField(text: ValidationEditText) {
        text.text.clear()
        text.requestFocus()
        KeyboardUtil.hideKeyboard(text)
    }

    private fun openCountryPicker() {
        CountryFlagPickerActivity.launch(this, REQ_GET_COUNTRY, countryHolder.country)
    }

    /**
     * The card number is measured in raw digits, excluding formatting characters. Focus advances
     * only when the threshold is met, the field is the recorded focused field and it is not
     * required. Card-number edits also refresh the card-type icon.
     */
    private inner class FieldValidationWatcher(private val text: SplytEditText) : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            super.afterTextChanged(editable)

            val minLength = getMinLength(text)
            val required = isRequired(text)
            val len =
                if (text == textCardNumber) {
                    textCardNumber.getRawCardNumber().length
                } else {
                    editable?.length?:0
                }

            if (len >= minLength && getFocusedEditText() === text && !required) {
                getPoolOfferListener()
            }

            if (text === textCardNumber) {
                notifyDelegatesReady()
            }
        }

    }

    /**
     * Skips the request when the target is already the recorded focused field.
     */
    private fun moveFocusTo(targetFocus: View?) {
        if (targetFocus !== getFocusedEditText()) {
            requestFocusOn(targetFocus, false)
        }
    }

    /**
     * With no focused field it returns index 0; otherwise the step is clamped to the list bounds.
     * For example, with four fields and focus at index 3, forward gives 4, which is clamped to 3.
     * The list always keeps the three card fields, so index 0 exists.
     */
    private fun nextFieldFrom(forward: Boolean): View {
        val currentIdx = indexOfFocusedField()
        val requestedIdx = if (currentIdx == -1) 0 else (currentIdx + (if (forward) 1 else -1))
        val nextIdx = Math.max(0, Math.min(requestedIdx, fieldOrderList.size - 1))

        return fieldOrderList.get(nextIdx)
    }

    private fun getFocusedEditText(): SplytEditText? {
        return focusedField
    }

    /**
     * Matches by identity, then returns the position from indexOf, or -1 when the focused field is
     * not in the order.
     */
    private fun indexOfFocusedField(): Int {
        val currentField = getFocusedEditText()
        val foundItem = fieldOrderList.firstOrNull { it === currentField }

        return if (foundItem != null) fieldOrderList.indexOf(foundItem) else -1
    }

    /**
     * A null target is ignored. deferKeyboard true hides the keyboard, while false calls
     * resumeView on the target.
     */
    private fun requestFocusOn(targetFocus: View?, deferKeyboard: Boolean) {
        if (targetFocus != null) {
            targetFocus.requestFocus()

            if (deferKeyboard) {
                ViewUtils.hideKeyboard(activity, targetFocus)
            } else {
                CommonViewUtils.resumeView(targetFocus)
            }
        }
    }

    /**
     * Returns the first field in focus order with empty text, skipping the given fields, or null
     * when every field is filled.
     */
    private fun findFirstEmptyField(vararg ignoringFields: EditText): View? {
        for (currentField in fieldOrderList) {
            if (!ignoringFields.contains(currentField) && currentField.text.length == 0) {
                return currentField
            }
        }

        return null
    }

    /**
     * true hides the button at once and treats the form as having input, so the scan view is
     * hidden too. false shows the scan view only while the card number is empty, and shows the
     * button after 200 ms. Gaining focus passes true, while back presses, leaving CVV and onPause
     * pass false.
     */
    private fun updateNextButton(visible: Boolean) {
        buttonHidden = visible

        val hasInput = if (!buttonHidden) textCardNumber.getRawCardNumber().length > 0 else true
        updateScanVisibility(hasInput)

        MainThreadHelper.removeCallbacks(showButtonRunnable)
        if (visible) {
            buttonNext.setVisibility(View.GONE)
        } else {
            MainThreadHelper.postDelayed(200L, showButtonRunnable)
        }
    }

    private fun setFocusedField(editText: SplytEditText, hasFocus: Boolean) {
        if (hasFocus) {
            focusedField = editText

            // refresh the button
            updateNextButton(true)
        }
    }

    /**
     * Both actions are handled here and then passed to the superclass, whose return value is used.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            R.id.menu_help_modern -> openHelp()
            R.id.menu_skip -> onSkipClicked()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()

        updateNextButton(false)
    }

    /**
     * Inside a RegistrationActivity that requires online payment, a guarantee dialog decides: its
     * first callback finishes the flow only when given false, and its second callback does
     * nothing. In every other case the flow finishes at once.
     */
    private fun onSkipClicked() {
        val runDeferred = (activity as? RegistrationActivity)?.onlinePaymentRequired == true
        if (runDeferred) {
            // open a dialog to pick the guarantee
            DialogFactory.createPaymentGuaranteeDialog(
                {
                    if (!it) {
                        finishPaymentFlow()
                    }
                },
                {}
            )
                .show(
                    fragmentManager,
                    DialogFactory.DialogType.PAYMENT_REQUIRES_GUARANTEE.toString()
                )
        } else {
            finishPaymentFlow()
        }
    }

    private fun finishPaymentFlow() {
        paymentListener?.onDismiss()
    }

    /**
     * Recomputes from both layouts' states instead of the hasError argument, so clearing one
     * field's error keeps the label while the other still has one.
     */
    private val validationDelegate = object : ValidationEditText.ValidationListener {

        override fun onValidationChanged(validationEditText: ValidationEditText, hasError: Boolean) {
            val displayError = cardExpired.isError() || cardCvv.isError()
            errorLabel.setError(displayError)
        }
    }

    /**
     * Defines focus traversal, with the postcode last; updatePostCodeVisibility may remove it and
     * append it again.
     */
    private fun buildFieldOrder(): MutableList<ValidationEditText> {
        return mutableListOf(textCardNumber, textExpiryDate, textCVV, textPostCode)
    }

    /**
     * The postcode entry uses the minimum-length resource as its threshold.
     */
    private fun buildMaxLengths(): Map<SplytEditText, Int> {
        return mapOf(
            textCardNumber to resources.getInteger(R.integer.payment_card_number_len),
            textExpiryDate to resources.getInteger(R.integer.payment_card_expiry_len),
            textPostCode to resources.getInteger(R.integer.payment_card_post_code_min_len)
        )
    }

    /**
     * Defaults to enabled = false when no arguments are supplied.
     */
    class Args(val enabled: Boolean = false)

    class SelectedCountryHolder {
        var country: CountryConfig? = null
    }

    /**
     * Runs on the AsyncTask's background thread. The debug setting can allow the scan view even
     * without camera support, in which case ensureArguments shows the not-ready dialog instead.
     */
    private fun canScanCardNow(): Boolean {
        return CardIOActivity.canReadCardWithCamera() || DebugConfig.isDebugEnabled()
    }

    /**
     * Shows the clear button only while its field has text; a null Editable leaves it unchanged.
     */
    private inner class ClearButtonWatcher(private val clearButton: ImageView) :
        SimpleTextWatcher() {
            override fun afterTextChanged(text: Editable?) {
                text?.let {
                    CommonViewUtils.setVisibleOrHidden(clearButton, it.length > 0)
                }
            }

    }

    /**
     * Animates bounds and fade changes across the whole root view before toggling the scan view.
     */
    private fun updateScanVisibility(hasInput: Boolean) {
        // create an animation
        val trans = TransitionSet()

        trans.addTransition(com.transitionseverywhere.ChangeBounds())
        trans.addTransition(com.transitionseverywhere.Fade(1))
        trans.addTransition(com.transitionseverywhere.Fade(2))

        val group = rootView
        com.transitionseverywhere.TransitionManager.beginDelayedTransition(group as ViewGroup, trans)

        // The scan view shows only when there is no input and the background check allowed
        // scanning.
        CommonViewUtils.setVisibleOrGone(viewScanCard, !hasInput && scanAllowed)
    }

    private fun openHelp() {
        SupportLauncher.launchSupport(activity)
    }

    /**
     * The request codes tell the scanner and country-picker results apart in onActivityResult.
     */
    companion object {

        private const val POPCODE_REQUEST = 1025
        private const val REQ_GET_COUNTRY = 1027
        /**
         * Postcode collection applies only to regions whose code matches one of these locales'
         * countries.
         */
        private val SUPPORTED_LOCALES: List<Locale> = listOf(
            Locale.CANADA,
            Locale.US,
            Locale.UK
        )
    }
}
