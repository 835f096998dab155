/*
 * Shows the login screen in the generic toolbar layout, with an up button. It also handles
 * activity results from its base sign-in flow by routing request code 494 to handleResult.
 */
package com.zalretro.passenger.ui.activity.registration

import android.content.Intent
import android.os.Bundle
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.ui.fragment.registration2.LoginFragment
import fr.airweb.lestaxisbleus.R

class LoginActivity : SignInActivity() {

    override fun createMainFragment(bundle: Bundle?): ScreenFragment? {
        return createFragment(bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request code 494 is routed here; every other code is ignored after the base
            // class has handled it.
            494 -> handleResult(resultCode)
            else -> {
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_generic_fragment_toolbar
    }

    /**
     * The bundle is ignored and a new LoginFragment is returned on each call.
     */
    fun createFragment(bundle: Bundle?): LoginFragment {
        return LoginFragment()
    }

    override fun shouldShowUpButton(): Boolean {
        return true
    }

    private fun handleResult(resultCode: Int) {
    }

}
