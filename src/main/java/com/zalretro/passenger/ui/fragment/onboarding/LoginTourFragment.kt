/*
 * Runs the onboarding tour as a horizontal pager of TourAdapter pages, with a page-dot indicator
 * and a skip/done button. Each scroll event from TourScrollListener updates three things together:
 * the offsets on the current and next page holders, the fractional dot position and the button
 * label. A page transformer state listener can lock swiping, and its reset asks for location
 * permission. Granting that permission, or pressing the button on the last page, marks onboarding
 * complete and notifies an OnBoardingActivity host. Views and the adapter are bound in
 * notifyDelegatesInit, and they must exist before notifyDelegatesReady reads the item count.
 */
package com.zalretro.passenger.ui.fragment.onboarding

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.widget.TextView
import com.zalretro.common.model.Permission
import com.zalretro.common.view.PageDotView
import com.zalretro.passenger.controller.tour.TourAdapter
import com.zalretro.passenger.controller.tour.TourScrollListener
import com.zalretro.passenger.controller.tour.TourViewHolder
import com.zalretro.passenger.ui.activity.onboarding.OnBoardingActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.view.animation.BasePageTransformer
import com.zalretro.passenger.util.AppConfig
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager
import fr.airweb.lestaxisbleus.R

class LoginTourFragment : BasePassengerFragment() {
    private lateinit var recyclerView: RecyclerViewPager
    private lateinit var pageDotView: PageDotView
    private lateinit var skipButton: TextView
    private lateinit var loginTourAdapter: TourAdapter
    private var swipeEnabled: Boolean = true

    /**
     * Read by the layout manager's canScrollHorizontally every time, so a change takes effect on
     * the next touch scroll without rebuilding anything.
     */
    var isSwipeEnabled: Boolean
        get() = swipeEnabled
        set(value) {
            swipeEnabled = value
        }

    private val pageChangeListener = object : TourScrollListener.PageChangeCallback {
        override fun onPageChanged(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // The current page gets the raw offset and the next page gets it shifted by one. For
            // example, an offset of 0.3 gives 0.3 and -0.7. Either call is skipped if that holder
            // is not laid out.
            pageAt(position)?.applyScroll(positionOffset, positionOffsetPixels)
            pageAt(position + 1)?.applyScroll(positionOffset - 1, positionOffsetPixels)
            pageDotView.position = position + positionOffset
            onPageScrolled(position + positionOffset)
        }
    }

    private val locationPermissionListener = object : BasePageTransformer.StateListener {
        override fun onReset() {
            requestPermission(Permission.LOCATION) {
                finishOnboarding()
            }
        }

        // While the transformer reports true, user swipes are blocked.
        override fun onStateChanged(value: Boolean) {
            this@LoginTourFragment.isSwipeEnabled = !value
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_onboarding

    override fun onResume() {
        super.onResume()

        AnalyticsTracker.trackScreen(R.string.anl_screen_login_start)
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        // The casts use as? followed by !!, so a missing or wrongly typed view fails here with a
        // NullPointerException.
        recyclerView = (rootView.findViewById(R.id.recycler_view) as? RecyclerViewPager)!!
        pageDotView = (rootView.findViewById(R.id.page_dot_view) as? PageDotView)!!
        skipButton = (rootView.findViewById(R.id.text_skip) as? TextView)!!
        loginTourAdapter = TourAdapter(activity).apply {
            setCallback(locationPermissionListener)
        }

        val requestedContext = activity
        val layoutManager = object : LinearLayoutManager(requestedContext, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                // Allowing scroll while settling lets a fling or a skip-button smooth scroll that
                // is already running finish after swiping has been turned off.
                return this@LoginTourFragment.isSwipeEnabled
                        || recyclerView.scrollState == RecyclerView.SCROLL_STATE_SETTLING
            }

            override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
                // Lays out up to 5000 extra pixels beyond the viewport, so neighbouring pages have
                // view holders that pageAt can find during a scroll.
                return 5000
            }

            override fun smoothScrollToPosition(
                recyclerView: RecyclerView, state: RecyclerView.State, position: Int
            ) {
                val linearSmoothScroller = object : LinearSmoothScroller(this@LoginTourFragment.activity) {

                    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                        // This is milliseconds per pixel. At 420 dpi it gives about 0.167 ms, so a
                        // 1080-pixel page takes roughly 180 ms to cross.
                        return 70f / displayMetrics.densityDpi
                    }
                }

                linearSmoothScroller.targetPosition = position
                startSmoothScroll(linearSmoothScroller)
            }
        }

        with(recyclerView) {
            adapter = loginTourAdapter
            setLayoutManager(layoutManager)
            addOnScrollListener(object : TourScrollListener(pageChangeListener) {})
            setHasFixedSize(true)
        }

        with(skipButton) {
            setOnClickListener { advanceToNextPage() }
        }

        // Enlarge each dot by two pixels in both directions once laid out
        pageDotView.post {
            (0  until pageDotView.childCount).forEach {
                pageDotView.getChildAt(it).layoutParams.apply {
                    width += 2
                    height += 2
                }
            }
        }
    }

    override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()

        // This reads the adapter created in notifyDelegatesInit; if that had not run, the lateinit
        // access would throw.
        pageDotView.total = loginTourAdapter.itemCount
    }

    private fun advanceToNextPage() {
        // For example, with 4 pages lastIndex is 3. Pages 0 to 2 step forward by one, and page 3
        // finishes onboarding.
        val lastIndex = loginTourAdapter.itemCount - 1
        if (recyclerView.currentPosition != lastIndex) {
            recyclerView.smoothScrollToPosition(recyclerView.currentPosition + 1)
        } else {
            finishOnboarding()
        }
    }

    private fun onPageScrolled(position: Float) {
        // The label switches once the scroll is within 0.7 of the last page. For example, with 4
        // pages, position 2.4 gives 0.6 and shows done, while 2.2 gives 0.8 and shows skip.
        val resId = if (loginTourAdapter.itemCount - 1 - position < 0.7f) {
            R.string.generic_done
        } else {
            R.string.generic_skip
        }

        skipButton.text = getString(resId)
    }

    private fun finishOnboarding() {
        // Completion is saved before the host is notified, and it is saved even when the host is
        // not an OnBoardingActivity.
        AppConfig.setOnboardingComplete()

        (activity as? OnBoardingActivity)?.onTourFinished()
    }

    private fun pageAt(position: Int) : TourViewHolder? {
        return recyclerView.findViewHolderForAdapterPosition(position) as? TourViewHolder
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a result with request code 125 rebinds all pages; other results are passed to the
        // superclass and otherwise ignored.
        if (requestCode == 125) {
            loginTourAdapter.notifyDataSetChanged()
        }
    }

    override fun onPermissionGranted(permission: Permission, requestCode: Int) {
        // Any other granted permission is ignored, so only location finishes the tour from here.
        if (permission == Permission.LOCATION) {
            finishOnboarding()
        }
    }
}
