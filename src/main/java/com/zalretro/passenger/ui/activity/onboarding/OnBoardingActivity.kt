/*
 * Hosts the sign-in tour and, when the tour reports its end, replaces itself with the sign-in
 * screen.
 */
package com.zalretro.passenger.ui.activity.onboarding

import android.content.Intent
import android.os.Bundle
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.activity.registration.LoginActivity
import com.zalretro.passenger.ui.fragment.onboarding.LoginTourFragment
import fr.airweb.lestaxisbleus.R

/**
 * The tour shown before signing in; at its end the sign-in screen opens.
 */
class OnBoardingActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_generic_fragment

    override fun createMainFragment(savedInstanceState: Bundle?): ScreenFragment = LoginTourFragment()

    /**
     * The sign-in screen starts before finish, so the tour leaves the back stack and Back from
     * sign-in does not return to it.
     */
    fun onTourFinished() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
}
