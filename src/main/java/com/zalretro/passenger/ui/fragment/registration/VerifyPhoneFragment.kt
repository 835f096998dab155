/*
 * Phone verification screen: the user types a code on an on-screen number keypad into a pin view,
 * and a complete code is sent with the phone number taken from the fragment arguments. A
 * successful check calls onVerified, which subclasses can override. An invalid-code error shakes
 * the pin view and vibrates; other errors go to the base listener. A CodeStateWatcher drives the
 * resend flow, and its state changes and timer ticks rewrite the call button and status label.
 * Resending by SMS or by call is bracketed by ContextCache register and unregister calls.
 */
package com.zalretro.passenger.ui.fragment.registration

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import com.zalretro.common.util.BundleHelper
import com.zalretro.common.util.ContextCache
import com.zalretro.common.util.getColor as getColorValue
import com.zalretro.common.util.getDimenValue
import com.zalretro.common.util.readParcelable
import com.zalretro.common.util.waitForSize
import com.zalretro.network.exception.NetworkException
import com.zalretro.network.exception.ResponseErrorException
import com.zalretro.passenger.config.ApiError
import com.zalretro.passenger.controller.network.phone.ResendCodeRequest
import com.zalretro.passenger.controller.network.phone.ResendCodeViaCallRequest
import com.zalretro.passenger.controller.network.phone.VerifyPhoneRequest
import com.zalretro.passenger.controller.phone.ResendCodeController
import com.zalretro.passenger.controller.phone.ResendCodeViaCallController
import com.zalretro.passenger.controller.phone.VerifyPhoneController
import com.zalretro.passenger.model.PhoneNumber
import com.zalretro.passenger.ui.activity.registration.RegistrationActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.keyboard.NumberKeyboardView
import com.zalretro.passenger.ui.view.registration.CodeStateWatcher
import com.zalretro.passenger.ui.view.registration.PinCodeView
import com.zalretro.passenger.util.DialogUtils
import com.zalretro.passenger.util.VibratorUtil
import com.zalretro.passenger.util.ViewUtils
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R
import me.grantland.widget.AutofitHelper

open class VerifyPhoneFragment : BasePassengerFragment() {

    /**
     * Carries the phone and code into submitVerifyRequest; either may be null if the state has no
     * phone or the pin view has no text.
     */
    class VerifyRequest {
        var phone: PhoneNumber? = null
        var code: String? = null
    }

    /**
     * Parcelable holder for only the phone. onCreate reads it from the arguments.
     */
    class SavedState() : Parcelable {
        var phone: PhoneNumber? = null

        /**
         * Used only by CREATOR; it reads the single parcelable that writeToParcel writes, so both
         * sides must stay in the same order.
         */
        private constructor(parcel: Parcel) : this() {
            phone = parcel.readParcelable(PhoneNumber.CREATOR)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(phone, flags)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel) = SavedState(parcel)
                override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
            }
        }
    }

    override val layoutId get() = R.layout.fragment_registration_verify_phone

    override val title: String get() = getString(R.string.registration_verify_phone_title) ?: ""

    override val isFullscreen get() = true

    protected lateinit var numberKeypadView: NumberKeyboardView

    private lateinit var contentView: View
    private lateinit var buttonCall: TextView
    private lateinit var textIntro: TextView
    private lateinit var textLabel: TextView
    private lateinit var pinCodeView: PinCodeView
    /**
     * Created on first access without synchronization. The first access is in notifyDelegatesInit,
     * after buttonCall is assigned; touching it earlier would hit the uninitialized lateinit.
     */
    private val buttonAutofitHelper by lazy(LazyThreadSafetyMode.NONE) { AutofitHelper.create(buttonCall) }
    protected lateinit var codeStateWatcher: CodeStateWatcher

    /**
     * Bundle key shared by onSaveInstanceState and onViewStateRestored to carry the typed code
     * across recreation.
     */
    private val codeStateKey = "verify_code_string"

    protected var state: SavedState? = null
        private set

    /* Receivers */

    private val resendSmsListener = View.OnClickListener {
        // Proceeds only when registerContext returns true; each callback below unregisters, so the
        // pair spans one request.
        if (ContextCache.registerContext(activity)) {
            // With no phone in state, no request is sent and no analytics event is tracked.
            state?.phone?.let { phone ->
                ResendCodeController(activity, object : ResendCodeRequest.Listener() {
                    override fun onSuccess(data: ResendCodeRequest.ResponseData?) {
                        ContextCache.unregisterContext(activity)
                        // The reply can arrive after the fragment is detached, and getString on a
                        // detached fragment throws, so the UI work is skipped then.
                        if (isAdded) {
                            val title = getString(R.string.registration_verify_phone_resend_dialog_title)
                            val message = getString(R.string.registration_verify_phone_resend_dialog_message)
                            DialogUtils.showDialog(activity, title, message.format(phone.fullNumberByCountryCode))
                            clearPinCode()
                        }
                        // The watcher is switched to WAIT_RESEND even when the fragment is no
                        // longer added.
                        codeStateWatcher.stop()
                        codeStateWatcher.state = CodeStateWatcher.State.WAIT_RESEND
                    }

                    override fun onFailure(e: NetworkException?): Boolean {
                        ContextCache.unregisterContext(activity)
                        return super.onFailure(e)
                    }
                }).resendCode(phone)
                AnalyticsTracker.trackEvent(R.string.anl_event_resend_sms_code)
            }
        }
    }

    private val resendCallListener = View.OnClickListener {
        if (ContextCache.registerContext(activity)) {
            ResendCodeViaCallController(activity, object : ResendCodeViaCallRequest.Listener() {
                override fun onSuccess(data: ResendCodeViaCallRequest.ResponseData?) {
                    ContextCache.unregisterContext(activity)
                    // reset comes before setting WAIT_GET_CALL; updateIntro then reads
                    // isCallWaiting to choose the intro text.
                    codeStateWatcher.reset()
                    codeStateWatcher.state = CodeStateWatcher.State.WAIT_GET_CALL
                    if (isAdded) {
                        updateIntro()
                    }
                }

                override fun onFailure(e: NetworkException?): Boolean {
                    ContextCache.unregisterContext(activity)
                    return super.onFailure(e)
                }
            }).resendCodeViaCall(state?.phone)
            AnalyticsTracker.trackEvent(R.string.anl_event_resend_call_code)
        }
    }

    private val contentClickListener = View.OnClickListener {
        numberKeypadView.toggle()
    }

    /* Delegates and listeners */

    private val pinCodeDelegate = object : PinCodeView.Delegate {
        // Called by PinCodeView when the code is complete; the request takes the pin view's
        // current text.
        override fun onCodeEntered() {
            val request = VerifyRequest()
            request.phone = state?.phone
            request.code = pinCodeView.text
            submitVerifyRequest(request)
        }
    }

    private val verifyListener = object : VerifyPhoneRequest.Listener() {
        override fun onSuccess(data: VerifyPhoneRequest.ResponseData?) {
            onVerified()
        }

        // Returns true only for the invalid-code API error, after shaking the pin; every other
        // failure is passed to the base listener.
        override fun onFailure(e: NetworkException?): Boolean = when {
            e is ResponseErrorException && e.errorResponse.errno == ApiError.INVALID_PHONE_VERIFICATION_CODE.code -> {
                shakePinCode()
                true
            }
            else -> super.onFailure(e)
        }
    }

    /* Overrides */

    override fun onCreate(savedInstanceState: Bundle?) {
        // Falls back to an empty SavedState with a null phone when the arguments carry no shared
        // parcel; the intro then stays unset and SMS resend does nothing.
        state = BundleHelper.getSharedParcel(arguments) ?: SavedState()
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_register_verify_mobile)
    }

    override fun notifyDelegatesInit(savedState: Bundle?) {
        super.notifyDelegatesInit(savedState)

        // Every view here is required; any missing id makes the !! throw.
        contentView = (rootView.findViewById<View>(R.id.content_view) as? View)!!
        numberKeypadView = (rootView.findViewById<View>(R.id.view_number_keypad) as? NumberKeyboardView)!!
        buttonCall = findTextView(R.id.registration_button_get_call)!!
        textIntro = findTextView(R.id.text_intro)!!
        textLabel = findTextView(R.id.status_label)!!
        pinCodeView = (rootView.findViewById<View>(R.id.pin_code_view) as? PinCodeView)!!

        contentView.setOnClickListener(contentClickListener)
        pinCodeView.setDelegate(pinCodeDelegate)
        // Keypad presses go straight into the pin view's own keyboard listener.
        numberKeypadView.onKeypadPressListener = pinCodeView.keyboardListener

        buttonCall.setOnClickListener(resendCallListener)

        // codeStateListener is declared further down, but property initializers run at
        // construction, so it is already set by this point.
        codeStateWatcher = CodeStateWatcher(codeStateListener)

        // The keypad is shown only once the content view reports a nonzero width; the lambda
        // returns whether that happened.
        contentView.waitForSize { width, _ ->
            if (width != 0) {
                numberKeypadView.show()
            }
            width != 0
        }

        // This is the first access, so the autofit helper for buttonCall is created here.
        buttonAutofitHelper.setMinTextSize(getDimenValue(R.dimen.get_call_label_min_text_size))
    }

    override fun onViewBound() {
        super.onViewBound()
        // Needs textIntro and codeStateWatcher, which notifyDelegatesInit assigns.
        updateIntro()
    }

    /**
     * An open keypad is only closed; otherwise the RegistrationActivity host unregisters its event
     * bus. Returns true in both cases.
     */
    override fun onBackPressed(forced: Boolean): Boolean {
        if (numberKeypadView.isOpen()) {
            numberKeypadView.hide()
        } else {
            (activity as? RegistrationActivity)?.unregisterEventBus()
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        codeStateWatcher.release()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the partly typed code; a null bundle on restore sets the pin text to null.
        outState.putString(codeStateKey, pinCodeView.text)
    }

    override fun onViewStateRestored(savedState: Bundle?) {
        super.onViewStateRestored(savedState)
        pinCodeView.text = savedState?.getString(codeStateKey)
    }

    /* Private methods */

    private fun updateIntro() {
        // While a call is awaited, the call message is shown. Otherwise the intro is formatted
        // with the literal 6 and the full number, and left untouched when there is no phone.
        if (codeStateWatcher.isCallWaiting) {
            textIntro.setText(R.string.registration_resend_code_call_toast)
        } else {
            state?.phone?.let {
                textIntro.text = getString(R.string.registration_verify_phone_intro_format, 6, it.fullNumberByCountryCode)
            }
        }
    }

    private fun submitVerifyRequest(request: VerifyRequest) {
        // Each submit builds a new controller, but all of them report to the same verifyListener.
        VerifyPhoneController(activity, verifyListener).verify(request.phone, request.code)
    }

    /**
     * Default behaviour refreshes the profile through a RegistrationActivity host and does nothing
     * under any other host.
     */
    protected open fun onVerified() {
        (activity as? RegistrationActivity)?.refreshProfile()
    }

    private fun shakePinCode() {
        pinCodeView.shake()
        VibratorUtil.vibrate(50)
    }

    protected fun clearPinCode() {
        pinCodeView.clearCode()
    }

    /**
     * Both callbacks check isAdded before touching views, since the watcher can fire after detach.
     */
    private val codeStateListener = object : CodeStateWatcher.Listener {

        override fun onStateChanged(state: CodeStateWatcher.State) {
            if (isAdded) {
               setButtonsForState(state)
            }
        }

        override fun onStateTick(timeLeftMillis: Long, state: CodeStateWatcher.State) {
            if (isAdded) {
                setTimerState(state, timeLeftMillis)
            }
        }

        // The color is reset on each state change because WAIT_RESEND ticks paint the label
        // aquamarine.
        private fun setButtonsForState(state: CodeStateWatcher.State) {
            // reset color for elements
            textLabel.setTextColor(getColorValue(R.color.gray_dark_style))

            when (state) {
                CodeStateWatcher.State.READY_FOR_CALL -> {
                    textLabel.setText(R.string.registration_resend_code_timeout)
                    buttonCall.visibility = View.VISIBLE
                    buttonCall.isEnabled = true
                    buttonCall.setText(R.string.registration_button_get_call_title)
                }
                CodeStateWatcher.State.READY_FOR_RESEND -> {
                    buttonCall.visibility = View.GONE
                    textLabel.setText(R.string.registration_resend_code)
                    // The label itself becomes the SMS resend link, while the call button is
                    // hidden.
                    ViewUtils.setClickableUnderline(textLabel, resendSmsListener)
                }
                else -> {}
            }
        }

        // Runs on each tick; only the two WAIT states show a countdown, and the other states leave
        // the views alone.
        private fun setTimerState(state: CodeStateWatcher.State, timeLeftMillis: Long) {
            when (state) {
                CodeStateWatcher.State.WAIT_GET_CALL -> {
                    buttonCall.visibility = View.VISIBLE
                    buttonCall.isEnabled = false
                    // For example, 65,432 ms left gives the call title followed by "(1:05)".
                    val text = "${getString(R.string.registration_button_get_call_title)} (${formatTime(timeLeftMillis)})"
                    buttonCall.text = text
                    textLabel.setText(R.string.registration_resend_code_timeout)
                }
                CodeStateWatcher.State.WAIT_RESEND -> {
                    buttonCall.visibility = View.GONE
                    textLabel.setTextColor(getColorValue(R.color.aquamarine))
                    textLabel.text = textLabel.context.getString(R.string.registration_resend_code_wait, formatTime(timeLeftMillis))
                }
                else -> {}
            }
        }

        // Truncates to whole seconds, e.g. 65,432 ms → 65 s → minutes 1, seconds 5 → "1:05".
        // Minutes wrap at 60, so 3,600,000 ms prints "0:00".
        private fun formatTime(timeMs: Long): String {
            val timeSec = timeMs / 1000
            val minutes = timeSec / 60 % 60
            val seconds = timeSec % 60
            return "%01d:%02d".format(minutes, seconds)
        }
    }
}
