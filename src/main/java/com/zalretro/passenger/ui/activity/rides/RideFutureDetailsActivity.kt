/*
 * Shows one Journey, passed in the launch intent under KEY_JOURNEY, in a RideHistoryDetailFragment
 * inside the generic toolbar layout. onCreate reads the extra before calling super, so the field
 * is already set if the base class builds the main fragment during its own onCreate.
 */
package com.zalretro.passenger.ui.activity.rides

import android.os.Bundle
import android.support.annotation.LayoutRes
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.journey.Journey
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.ridehistory.RideHistoryDetailFragment
import fr.airweb.lestaxisbleus.R

class RideFutureDetailsActivity : BaseActivity() {

    private var journey: Journey? = null

    override fun createMainFragment(savedInstanceState: Bundle?): ScreenFragment {
        return createJourneyFragment(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing intent, extras bundle or entry leaves journey null, and null is passed on to
        // the fragment unchanged.
        journey = intent?.extras?.getParcelable(KEY_JOURNEY)
        super.onCreate(savedInstanceState)
    }

    @LayoutRes
    override fun getLayoutResId(): Int = R.layout.activity_generic_fragment_splyt_toolbar

    /**
     * savedInstanceState is not used; a new fragment is built from the current journey on every
     * call.
     */
    protected fun createJourneyFragment(savedInstanceState: Bundle?): RideHistoryDetailFragment =
            RideHistoryDetailFragment.newInstance(journey)

    companion object {
        const val KEY_JOURNEY = "KEY_JOURNEY"
    }
}
