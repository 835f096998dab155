/*
 * Hosts a PermissionsFragment in the generic layout without a toolbar, under the default title;
 * each call builds a new fragment and passes it no arguments.
 */
package com.zalretro.passenger.ui.activity.error

import android.os.Bundle
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.error.PermissionsFragment
import fr.airweb.lestaxisbleus.R

class MissingPermissionsActivity : BaseActivity() {

    public override fun createMainFragment(args: Bundle?): PermissionsFragment {
        return PermissionsFragment()
    }

    override fun getLayoutResId(): Int
        = R.layout.activity_generic_fragment_no_toolbar

    override fun getDefaultTitle(): String
        = getString(R.string.default_title)
}
