/*
 * Shows the sign-up screen with status-bar coloring and an up button, and offers two ways to
 * start. Facebook sign-up reuses the inherited Facebook login, and phone sign-up opens
 * RegistrationActivity, which picks its step from the passenger status.
 */
package com.zalretro.passenger.ui.activity.registration

import android.content.Intent
import android.os.Bundle
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.ui.fragment.registration.SignUpFragment
import fr.airweb.lestaxisbleus.R

class SignUpActivity : SignInActivity() {

    override fun createMainFragment(bundle: Bundle?): ScreenFragment? {
        return createFragment(bundle)
    }

    override fun usesStatusBarColor(): Boolean {
        return true
    }

    /**
     * The bundle is ignored; a new SignUpFragment is returned on each call.
     */
    fun createFragment(bundle: Bundle?): SignUpFragment {
        return SignUpFragment()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_generic_fragment_toolbar
    }

    override fun shouldShowUpButton(): Boolean {
        return true
    }

    fun signUpWithFacebook() {
        loginWithFacebook()
    }

    fun signUpWithPhone() {
        // This activity is not finished, so going back from registration returns to this screen.
        startActivity(Intent(this, RegistrationActivity::class.java))
    }

}
