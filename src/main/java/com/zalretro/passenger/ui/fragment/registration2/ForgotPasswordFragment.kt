/*
 * Drives the password reset form. It reads an EmailHolder from the fragment arguments to prefill
 * the email field, and lets the submit button act only while that field passes validation. A valid
 * submit asks ForgotPasswordController to request a reset, and the inner ForgotPassword listener
 * receives the reply; on success it asks the host ForgotPasswordActivity to show its link-sent
 * dialog. data is assigned in onCreate, while textEmail and formValidator are assigned in
 * notifyDelegatesInit. The submit listener reads textEmail and formValidator, and the view setup
 * reads data, so all of them must be assigned before either runs.
 */
package com.zalretro.passenger.ui.fragment.registration2

import android.os.Bundle
import android.view.View
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.validation.button.SubmitButtonController
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.passenger.controller.account.ForgotPasswordController
import com.zalretro.passenger.controller.network.user.ForgotPasswordRequest
import com.zalretro.passenger.ui.activity.registration.ForgotPasswordActivity
import com.zalretro.passenger.ui.activity.registration.ForgotPasswordActivity.EmailHolder
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.SplytButton
import com.zalretro.passenger.util.Logger
import fr.airweb.lestaxisbleus.R

class ForgotPasswordFragment : BasePassengerFragment() {

    /**
     * Assigned in onCreate ahead of the super call; reading this lateinit before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var data: EmailHolder

    /*ui*/
    private lateinit var textEmail: ValidationEditText

    /*validation*/
    private lateinit var formValidator: SubmitButtonController

    /*listeners*/
    private val forgotPass: ForgotPassword = ForgotPassword()

    public override val layoutId: Int
        get() = R.layout.fragment_forgot_password

    override val title: String
        get() = getString(R.string.forgot_pass_title) ?: ""

    override val isFullscreen: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Reflection needs EmailHolder to have a public no-argument constructor; this fallback
        // holder keeps whatever default email that class declares.
        val defaultData = EmailHolder::class.java.newInstance()
        // When the arguments carry no shared object, the fallback holder is used and the field is
        // prefilled with its default email.
        var sharedData = SharedObjectHelper.getSharedObjectFromBundle(arguments) ?: defaultData

        if (sharedData == null) {
            Logger.e("Data was null")
            finishActivity()
            sharedData = EmailHolder::class.java.newInstance()
        }
        // This unchecked cast throws ClassCastException if the arguments hold a shared object of
        // some other type.
        this.data = sharedData as EmailHolder

        super.onCreate(savedInstanceState)
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        // The email field is required, since !! fails here if it is missing; the submit button
        // stays nullable and is wired only when present.
        this.textEmail = (rootView.findViewById<View>(R.id.text_email) as? ValidationEditText)!!
        val submitButton = rootView.findViewById<View>(R.id.button_action) as? SplytButton
        val emailUnderline = rootView.findViewById<View>(R.id.view_email)!!

        this.textEmail.setText(this.data.email)
        this.textEmail.setBackgroundActiveView(emailUnderline)

        this.formValidator = SubmitButtonController(activity, submitButton)
        this.formValidator.addEditText(this.textEmail)
        submitButton?.setOnClickListener(this.submitListener)
    }

    private val submitListener: View.OnClickListener = View.OnClickListener {
        // The reset is requested only when updateButton returns true.
        if (formValidator.updateButton()) {
            val email = textEmail.text.toString()
            // Each valid tap creates a new controller, and all of them report to the same
            // forgotPass listener instance.
            ForgotPasswordController(activity, forgotPass).requestPasswordReset(email)
        }
    }

    /**
     * Acts only when the host is a ForgotPasswordActivity; under any other host a successful
     * response does nothing.
     */
    private fun finishActivity2() {
        (activity as? ForgotPasswordActivity)?.showLinkSentDialog()
    }

    // forgot password response
    inner class ForgotPassword : ForgotPasswordRequest.Listener() {
        /**
         * Only success is overridden here, so every other outcome keeps the behaviour of the
         * Listener base class.
         */
        override fun onSuccess(responseData: ForgotPasswordRequest.ResponseData?) {
            finishActivity2()
        }
    }

}
