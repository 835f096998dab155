/*
 * Sign-up screen that hands its two sign-up choices to the host activity and opens the login
 * screen from an underlined label. Listeners are attached in notifyDelegatesInit, after the base
 * class has done its own setup.
 */
package com.zalretro.passenger.ui.fragment.registration

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalretro.passenger.ui.activity.registration.LoginActivity
import com.zalretro.passenger.ui.activity.registration.SignUpActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.util.ViewUtils
import fr.airweb.lestaxisbleus.R

class SignUpFragment: BasePassengerFragment() {

    override val layoutId get() = R.layout.fragment_sign_up

    override val title: String get() = getString(R.string.sign_up_title)

    override fun notifyDelegatesInit(savedState: Bundle?) {
        super.notifyDelegatesInit(savedState)

        // If the layout has no such view, the safe call skips it and no listener is attached.
        findTextView(R.id.sign_up_with_facebook)?.setOnClickListener { openFacebookSignUp() }

        findTextView(R.id.sign_up_with_phone)?.setOnClickListener { openPhoneSignUp() }

        setupLoginLink()
    }

    /**
     * Clicks act only when the host is a SignUpActivity; under any other host they do nothing.
     */
    private fun openFacebookSignUp() {
        (activity as? SignUpActivity)?.signUpWithFacebook()
    }

    private fun openPhoneSignUp() {
        (activity as? SignUpActivity)?.signUpWithPhone()
    }

    private fun setupLoginLink() {
        // The label must be in the layout: the !! throws a NullPointerException if it is missing.
        val loginLabel: TextView = findTextView(R.id.already_have_account_label)!!
        ViewUtils.setClickableUnderline(loginLabel, View.OnClickListener {
            openLogin()
        })
    }

    private fun openLogin() {
        startActivity(Intent(activity, LoginActivity::class.java))
    }
}
