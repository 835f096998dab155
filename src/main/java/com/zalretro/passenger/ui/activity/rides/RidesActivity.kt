/*
 * Screen with two tabs, past rides and booked rides, backed by a ViewPager of two fragments. Tabs
 * and pager are kept in step both ways: swiping the pager moves the tab indicator through
 * TabLayoutOnPageChangeListener, and tapping a tab moves the pager through TabSelectedListener.
 * Tab order and adapter positions must match, with 0 for history and 1 for future rides.
 * openJourneyDetails hands a chosen RoutePath to RideHistoryDetailsActivity.
 */
package com.zalretro.passenger.ui.activity.rides

import android.app.Fragment
import android.app.FragmentManager
import android.support.annotation.LayoutRes
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import com.zalretro.passenger.booking.estimate.RoutePath
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.ridehistory.PrebookHistoryFragment
import com.zalretro.passenger.ui.fragment.ridehistory.RideHistoryListFragment
import fr.airweb.lestaxisbleus.R

/**
 * Activity hosting the past rides and booked rides.
 */
class RidesActivity : BaseActivity() {

    /**
     * The fragment container view.
     */
    private var fragmentContainer: View? = null

    override fun initViews() {
        super.initViews()

        fragmentContainer = findViewById(R.id.fragment_container)

        // Tabs are added in the order the adapter numbers its pages: first ride history (0), then
        // future rides (1).
        val tabs = findViewById(R.id.activity_rides_tabs) as TabLayout
        tabs.addTab(tabs.newTab().setText(getString(R.string.rides_tab_ride_history)))
        tabs.addTab(tabs.newTab().setText(getString(R.string.rides_tab_ride_future)))
        tabs.setTabGravity(TabLayout.GRAVITY_FILL)

        val pager = findViewById(R.id.activity_rides_pager) as ViewPager
        // Passes the framework android.app fragmentManager, the kind the v13 FragmentPagerAdapter
        // takes.
        pager.setAdapter(RidesPagerAdapter(fragmentManager))
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))

        tabs.addOnTabSelectedListener(TabSelectedListener(pager))
    }


    @LayoutRes
    override fun getLayoutResId(): Int {
        return R.layout.activity_rides
    }

    fun openJourneyDetails(journey: RoutePath) {
        RideHistoryDetailsActivity.start(this, journey)
    }

    override fun getDefaultTitle(): String {
        return getString(R.string.title_activity_rides) ?: ""
    }

    override fun shouldShowUpButton(): Boolean {
        return true
    }

    /* ************************************************************
	 *
	 *        Inner Classes
	 *
	 *************************************************************!
	*/

    private class TabSelectedListener(private val pager: ViewPager) : TabLayout.OnTabSelectedListener {

        override fun onTabReselected(tab: TabLayout.Tab?) {
            // Empty
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            // Empty
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            // The tab index is used directly as the page index, e.g. selecting the second tab
            // (position 1) shows PrebookHistoryFragment.
            if (tab != null) {
                val position = tab.position
                pager.setCurrentItem(position)
            }
        }
    }

    private class RidesPagerAdapter(fm: FragmentManager) : android.support.v13.app.FragmentPagerAdapter(fm) {

        /**
         * Any position other than 0 gives PrebookHistoryFragment; getCount keeps positions to 0
         * and 1.
         */
        override fun getItem(position: Int): Fragment = when (position) {
            0 -> RideHistoryListFragment()
            else -> PrebookHistoryFragment()
        }

        /**
         * Must equal the number of tabs added in initViews, or tab positions and pages no longer
         * line up.
         */
        override fun getCount(): Int {
            return 2
        }
    }

}
