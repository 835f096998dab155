/*
 * Runs the email and password sign-in form. notifyDelegatesInit binds the views and gives the
 * email field an EmailValidator and the password field a plain Validator. It then hands both
 * fields to a FormValidator tied to the sign-in button. A sign-in tap validates the form and
 * passes the texts to the host LoginActivity, the second button calls loginWithFacebook on that
 * activity, and the forgot-password link opens ForgotPasswordActivity carrying the typed email.
 * The sign-in and second-button actions work through a LoginActivity host and do nothing under any
 * other host.
 */
package com.zalretro.passenger.ui.fragment.registration2

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zalretro.common.validation.EmailValidator
import com.zalretro.common.validation.Validator
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.passenger.ui.activity.registration.ForgotPasswordActivity
import com.zalretro.passenger.ui.activity.registration.ForgotPasswordActivity.EmailHolder
import com.zalretro.passenger.ui.activity.registration.LoginActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.FormValidator
import com.zalretro.passenger.ui.view.PasswordToggle
import com.zalretro.passenger.util.ViewUtils
import fr.airweb.lestaxisbleus.R

class LoginFragment : BasePassengerFragment() {

    public override val layoutId: Int
        get() = R.layout.fragment_login

    /**** Input Views  */
    private lateinit var textEmail: ValidationEditText
    private lateinit var textPassword: ValidationEditText

    /**** Buttons  */
    private lateinit var buttonSignin: Button
    private lateinit var buttonSigninFacebook: View
    private lateinit var buttonForgotPassword: TextView

    /** Helpers  */
    private lateinit var formValidator: FormValidator
    private lateinit var passwordEye: PasswordToggle

    /**** Listeners  */
    private val signinClickListener = View.OnClickListener { submitLogin() }
    /**
     * With the as? cast, a tap does nothing when the host is not a LoginActivity.
     */
    private val facebookClickListener = View.OnClickListener {
        (activity as? LoginActivity)?.loginWithFacebook()
    }
    private val forgotPasswordClickListener = View.OnClickListener { openForgotPassword() }

    override val title: String
        get() = getString(R.string.login_toolbar_title)

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        // Each lookup uses as? and then !!, so a missing view and a view of the wrong type both
        // end in a NullPointerException here rather than a ClassCastException.
        this.textEmail = (rootView.findViewById<View>(R.id.email_edit_text) as? ValidationEditText)!!
        this.textPassword = (rootView.findViewById<View>(R.id.password_edit_text) as? ValidationEditText)!!
        this.buttonSignin = (rootView.findViewById<View>(R.id.confirm_button) as? Button)!!
        this.buttonSigninFacebook = rootView.findViewById<View>(R.id.log_in_with_facebook)!!
        this.buttonForgotPassword = rootView.findViewById<TextView>(R.id.view_forgot_pass)!!

        textEmail.setTextValidator(EmailValidator())
        // What the password field accepts is decided by the base Validator class, not by this
        // form.
        textPassword.setTextValidator(Validator())

        // The password is the last input, so its keyboard shows a done action instead of next.
        textPassword.setImeOptions(EditorInfo.IME_ACTION_DONE)

        // The FormValidator gets the fields in the order email, then password, and controls
        // buttonSignin.
        formValidator = FormValidator(activity, buttonSignin, mutableListOf(textEmail, textPassword))

        buttonSignin.setOnClickListener(signinClickListener)
        buttonSigninFacebook.setOnClickListener(facebookClickListener)

        val eyeToggleImageView = rootView.findViewById<View>(R.id.password_eye) as? ImageView
        // The !! makes the eye icon a required part of the layout.
        passwordEye = PasswordToggle(textPassword, eyeToggleImageView!!)
        passwordEye.togglePasswordVisibility()

        // The forgot-password text gets both its underline and its click handler through ViewUtils
        // rather than a direct setOnClickListener.
        ViewUtils.setClickableUnderline(buttonForgotPassword, forgotPasswordClickListener)
    }

    /*********************************
     * Login functions
     */
    private fun submitLogin() {
        // Only a form that passes validation reaches the host, and the texts are passed exactly as
        // typed, without trimming.
        if (formValidator.validate()) {
            val email = textEmail.text.toString()
            val password = textPassword.text.toString()

            (activity as? LoginActivity)?.signInWithEmail(email, password)
        }
    }

    /*********************************
     * Navigation
     */
    private fun openForgotPassword() {
        // Carries whatever is in the email field, even if it is empty or invalid, so the reset
        // screen can prefill it.
        val eh = EmailHolder()
        eh.email = textEmail.text.toString()

        // 494: request code of the password reset screen
        activity?.let { it.startActivityForResult(createIntent(it, ForgotPasswordActivity::class.java, eh), 494) }
    }

    companion object

}
