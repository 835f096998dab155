/*
 * Hosts the about screen, with a visible drawer, an up button and a title from a string resource,
 * and always starts on a new AboutFragment whatever extras arrive. Callers can swap in the legal
 * screen through runDeferred or open the feedback screen through setupNavigation.
 */
package com.zalretro.passenger.ui.activity.about

import android.os.Bundle
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.info.AboutFragment
import com.zalretro.passenger.ui.fragment.info.LegalFragment
import fr.airweb.lestaxisbleus.R

class AboutActivity : BaseActivity() {
    override fun createMainFragment(extras: Bundle?): ScreenFragment {
        return createFragment(extras) as ScreenFragment
    }

    override fun onCreate(extras: Bundle?) {
        setDrawerVisible(true)
        super.onCreate(extras)
    }

    override fun getDefaultTitle(): String {
        val title = getString(R.string.about_title)
        return if (title == null) "" else title
    }

    override fun shouldShowUpButton(): Boolean {
        return true
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_about
    }

    protected fun createFragment(extras: Bundle?): AboutFragment {
        return createAboutFragment()
    }

    private fun createAboutFragment(): AboutFragment {
        return AboutFragment()
    }

    private fun createLegalFragment(): LegalFragment {
        return LegalFragment()
    }

    fun runDeferred() {
        // Replaces the shown screen with the legal screen, building a new LegalFragment on each
        // call.
        showFragmentWith(createLegalFragment() as ScreenFragment)
    }

    fun setupNavigation() {
        // Opens FeedbackActivity on top of this screen, passing no shared object.
        startActivity(createIntent(this, FeedbackActivity::class.java, null))
    }
}
