/*
 * Screen that gives BaseActivity its layout, title, cancel nav icon, up button and status-bar
 * colour. Once views are initialised, it puts its countdown view into the accepted state.
 * Launcher.start opens it from any Context.
 */
package com.zalretro.passenger.ui.activity.matching.future

import android.content.Context
import android.content.Intent
import android.view.View
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.view.PoolCountdownView
import fr.airweb.lestaxisbleus.R

class PrebookAcceptActivity : BaseActivity() {

    /**
     * Looked up lazily without synchronisation. First access must come after the layout is set, or
     * the cast fails.
     */
    private val viewCountdown by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.activity_prebook_accept_countdown) as PoolCountdownView }

    override fun shouldShowUpButton(): Boolean
        = true

    override fun usesStatusBarColor(): Boolean
        = true

    override fun getDefaultNavIcon(): Int
        = R.drawable.icon_cancel_white_42

    override fun getLayoutResId(): Int
        = R.layout.activity_prebook_accept

    override fun getDefaultTitle(): String
        = getString(R.string.title_activity_prebook_confirm) ?: ""

    override fun initViews() {
        super.initViews()
        viewCountdown.onAccepted()
    }

    companion object Launcher {
        fun start(context: Context) {
            // Plain explicit intent with no extras or flags.
            val intent = Intent(context, PrebookAcceptActivity::class.java)
            context.startActivity(intent)
        }
    }
}
