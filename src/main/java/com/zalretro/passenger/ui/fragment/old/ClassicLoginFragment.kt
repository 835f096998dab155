package com.zalretro.passenger.ui.fragment.old

import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import fr.airweb.lestaxisbleus.R

/**
 * The old flow's first screen: sign in, sign in with Facebook or register; its buttons call
 * OldLoginActivity's click handlers (android:onClick in the layout).
 */
class ClassicLoginFragment : BasePassengerFragment() {

    override val layoutId: Int get() = R.layout.old_fragment_login

    override val title: String get() = getString(R.string.login_title)
}
