/*
 * Shows one RoutePath in a RideHistoryDetailFragment2 inside the generic toolbar layout, taking it
 * from the launch intent under KEY_JOURNEY. The start helper writes that extra and onCreate reads
 * it back before calling super, so the field is set before the base class can ask
 * createMainFragment for the fragment.
 */
package com.zalretro.passenger.ui.activity.rides

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.LayoutRes
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.booking.estimate.RoutePath
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.ridehistory.RideHistoryDetailFragment2
import fr.airweb.lestaxisbleus.R

class RideHistoryDetailsActivity : BaseActivity() {

    private var journey: RoutePath? = null

    override fun createMainFragment(savedInstanceState: Bundle?): ScreenFragment {
        return createJourneyFragment(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing intent, extras bundle or entry leaves journey null, which newInstance receives
        // as is.
        journey = intent?.extras?.getParcelable(KEY_JOURNEY)
        super.onCreate(savedInstanceState)
    }

    @LayoutRes
    override fun getLayoutResId(): Int = R.layout.activity_generic_fragment_splyt_toolbar

    protected fun createJourneyFragment(savedInstanceState: Bundle?): RideHistoryDetailFragment2 =
            RideHistoryDetailFragment2.newInstance(journey)

    companion object {
        // Same text as RideFutureDetailsActivity.KEY_JOURNEY but a separate constant; each
        // activity reads only its own.
        const val KEY_JOURNEY = "KEY_JOURNEY"

        // Puts the path into a fresh Bundle under KEY_JOURNEY, the key onCreate reads, and
        // launches from the given context.
        fun start(context: Context, journey: RoutePath) {
            val intent = Intent(context, RideHistoryDetailsActivity::class.java)
            intent.putExtras(Bundle().apply { putParcelable(KEY_JOURNEY, journey) })
            context.startActivity(intent)
        }
    }
}
