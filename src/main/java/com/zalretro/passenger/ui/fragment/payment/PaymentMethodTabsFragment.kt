/*
 * Hosts a tab strip over a ViewPager with one page per enabled PaymentTab; with PAYPAL disabled,
 * only CARD is shown. Tabs and pager stay in step both ways: swipes move the tab through
 * TabLayoutOnPageChangeListener, and selecting a tab sets the pager page, records currentPosition
 * and refreshes the host chrome. In a RegistrationActivity, back shows a cancel dialog instead of
 * leaving.
 */
package com.zalretro.passenger.ui.fragment.payment

import android.app.Fragment
import android.app.FragmentManager
import android.os.Bundle
import android.support.v13.app.FragmentPagerAdapter
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.view.base.BaseActivity
import com.zalretro.passenger.ui.activity.registration.RegistrationActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

class PaymentMethodTabsFragment : BasePassengerFragment() {
    /**
     * Index into payments used by title; changes only when a tab is selected.
     */
    private var currentPosition = 0
    private lateinit var payments: List<PaymentTab>
    private lateinit var viewPager: ViewPager

    override val layoutId: Int get() {
        return R.layout.activity_payment_add
    }

    override val isFullscreen: Boolean get() {
        return true
    }

    /**
     * Reading this before notifyDelegatesInit throws, because payments is lateinit.
     */
    override val title: String get() {
        return getString(payments[currentPosition].text)
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)
        val tabLayout = (rootView.findViewById<View>(R.id.payment_method_tabs) as? TabLayout)!!
        // Disabled entries are left out, so tab indexes map straight onto this filtered list.
        payments = PaymentTab.values().filter { it.enabled }

        for (item in payments) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.view_payment_tab).setIcon(item.icon))
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL)
        viewPager = (rootView.findViewById<View>(R.id.payment_method_pager) as? ViewPager)!!
        viewPager.adapter = PaymentPagerAdapter(childFragmentManager)
        // Keeps up to two pages on each side of the current one alive.
        viewPager.offscreenPageLimit = 2
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val selectedTabPosition = tab.position
                viewPager.currentItem = selectedTabPosition
                currentPosition = selectedTabPosition
                notifyHostPage(selectedTabPosition)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                // No-op
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // No-op
            }
        })
        // The tab strip is hidden when there is one tab or none.
        ViewUtils.setVisibleOrGone(tabLayout, payments.size > 1)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_payment_add_choice)
    }

    override fun onBackPressed(handled: Boolean): Boolean {
        val activity = activity

        // Inside a RegistrationActivity, back is consumed after the cancel dialog is shown; any
        // other host falls through to super.
        return (activity as? RegistrationActivity)?.run {
            showCancelDialog()
            true
        } ?: super.onBackPressed(handled)
    }

    /**
     * Refreshes the chrome only when the host is a common BaseActivity; other hosts are left
     * alone.
     */
    private fun notifyHostPage(position: Int) {
        (activity as? BaseActivity)?.updateChrome()
    }

    private inner class PaymentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Builds a new page fragment on each call; FragmentPagerAdapter calls this only for pages
         * it has not yet created.
         */
        override fun getItem(position: Int): Fragment = payments[position].getSourceFragment()

        override fun getCount(): Int = payments.size
    }

    /**
     * enabled defaults to true; a false value removes the entry from the tabs and pages.
     */
    enum class PaymentTab(val icon: Int, val text: Int, val enabled: Boolean = true) {
        CARD(R.drawable.icon_card, R.string.payment_title_add_card),
        PAYPAL(R.drawable.icon_paypal, R.string.payment_title_add_paypal, false);

        fun getSourceFragment(): Fragment {
            return when (this) {
                CARD -> {
                    // The CARD page receives its arguments as a shared argument rather than as a
                    // plain Bundle.
                    val args = AddCardFragment.Args(true)
                    AddCardFragment().also { it.putSharedArgument(args) }
                }
                PAYPAL -> GenericFragment()
            }
        }
    }
}
