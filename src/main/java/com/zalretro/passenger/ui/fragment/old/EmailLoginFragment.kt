/*
 * Sign-in form of the old flow, wired up after the base class initialises its delegates. The email
 * and password fields feed a FormValidator tied to the confirm button. A valid form hands the
 * credentials to OldLoginActivity. The forgot-password link opens ForgotPasswordActivity prefilled
 * with the typed email. That result goes to the activity under request code 494.
 */
package com.zalretro.passenger.ui.fragment.old

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.zalretro.common.validation.EmailValidator
import com.zalretro.common.validation.Validator
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.passenger.ui.activity.old.OldLoginActivity
import com.zalretro.passenger.ui.activity.registration.ForgotPasswordActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.FormValidator
import fr.airweb.lestaxisbleus.R

/**
 * The old flow's sign-in form: email and password, Facebook, forgot password (its result comes back to
 * OldLoginActivity with request code 494).
 */
open class EmailLoginFragment : BasePassengerFragment() {

    private lateinit var textEmail: ValidationEditText
    private lateinit var textPassword: ValidationEditText
    private lateinit var formValidator: FormValidator

    override val layoutId: Int get() = R.layout.fragment_login

    override val title: String get() = getString(R.string.login_title)

    override val isFullscreen: Boolean get() = true

    /**
     * The fields are looked up here, after the super call, and the lateinit fields are not set
     * before it. Touching them earlier would throw.
     */
    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        textEmail = rootView.findViewById(R.id.email_edit_text)
        textPassword = rootView.findViewById(R.id.password_edit_text)
        val buttonLogin = rootView.findViewById<Button>(R.id.confirm_button)

        textEmail.setTextValidator(EmailValidator())
        textPassword.setTextValidator(Validator())
        // The validator receives the confirm button along with both fields to check.
        formValidator = FormValidator(activity, buttonLogin, mutableListOf(textEmail, textPassword))

        buttonLogin.setOnClickListener {
            // Sign-in is attempted only when both fields validate. Outside OldLoginActivity the
            // click does nothing.
            if (formValidator.validate()) {
                (activity as? OldLoginActivity)?.loginWithEmail(textEmail.text.toString(), textPassword.text.toString())
            }
        }
        rootView.findViewById<View>(R.id.log_in_with_facebook).setOnClickListener {
            (activity as? OldLoginActivity)?.getSensorManager()
        }
        rootView.findViewById<View>(R.id.view_forgot_pass).setOnClickListener {
            val holder = ForgotPasswordActivity.EmailHolder(textEmail.text.toString())
            // The activity, not this fragment, starts the screen, so its onActivityResult receives
            // request code 494. The email is passed as typed, even when empty or invalid.
            activity.startActivityForResult(createIntent(activity, ForgotPasswordActivity::class.java, holder), 494)
        }
    }
}
