package com.zalretro.passenger.ui.activity.error

import android.os.Bundle
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.error.PermissionsFragment
import fr.airweb.lestaxisbleus.R

class MissingPermissionsActivity : BaseActivity() {

    public override fun createFragmentInstance(args: Bundle?): PermissionsFragment {
        return PermissionsFragment()
    }

    override val layoutResId: Int
        get() = R.layout.activity_generic_fragment_no_toolbar

    override val defaultTitle: String
        get() = getString(R.string.default_title)
}
