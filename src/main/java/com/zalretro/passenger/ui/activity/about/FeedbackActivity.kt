/*
 * Hosts the feedback screen with the same drawer, up button and layout setup as the about screen,
 * titled from its own string and always starting on a new FeedbackFragment.
 */
package com.zalretro.passenger.ui.activity.about

import android.os.Bundle
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.info.FeedbackFragment
import fr.airweb.lestaxisbleus.R

class FeedbackActivity : BaseActivity() {
    override fun createMainFragment(extras: Bundle?): ScreenFragment {
        return createFragment(extras) as ScreenFragment
    }

    override fun onCreate(extras: Bundle?) {
        setDrawerVisible(true)
        super.onCreate(extras)
    }

    override fun getDefaultTitle(): String {
        return getString(R.string.feedback_title)
    }

    override fun shouldShowUpButton(): Boolean {
        return true
    }

    override fun getLayoutResId(): Int {
        // Reuses the about layout, so both screens share one container arrangement.
        return R.layout.activity_about
    }

    protected fun createFragment(extras: Bundle?): FeedbackFragment {
        return FeedbackFragment()
    }
}
