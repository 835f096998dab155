/*
 * Hosts a HintFragment, created new each time with no arguments, in the generic fragment layout
 * with the splyt toolbar and the default title.
 */
package com.zalretro.passenger.ui.activity.help

import android.os.Bundle
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.help.HintFragment
import fr.airweb.lestaxisbleus.R

class HintsActivity : BaseActivity() {

    public override fun createMainFragment(args: Bundle?): HintFragment {
        return HintFragment()
    }

    override fun getLayoutResId(): Int
        = R.layout.activity_generic_fragment_splyt_toolbar

    override fun getDefaultTitle(): String
        = getString(R.string.default_title) ?: ""
}
