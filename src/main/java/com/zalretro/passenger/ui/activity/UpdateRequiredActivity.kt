/*
 * Hosts an UpdateRequiredFragment as the main screen inside the generic fragment layout with
 * toolbar, supplied through BaseActivity's createMainFragment hook.
 */
package com.zalretro.passenger.ui.activity

import android.os.Bundle
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.UpdateRequiredFragment
import fr.airweb.lestaxisbleus.R

class UpdateRequiredActivity : BaseActivity() {

    override fun createMainFragment(savedInstanceState: Bundle?): ScreenFragment {
        return createFragmentInstance(savedInstanceState)
    }

    override fun getLayoutResId() = R.layout.activity_generic_fragment_splyt_toolbar

    /**
     * savedInstanceState is ignored, so a fresh fragment is built each time the hook is called.
     */
    protected fun createFragmentInstance(savedInstanceState: Bundle?): UpdateRequiredFragment {
        return createUpdateFragment()
    }

    private fun createUpdateFragment(): UpdateRequiredFragment {
        return UpdateRequiredFragment()
    }
}
