/*
 * Builds intents that open a notifier screen, and on the receiving side turns the chosen
 * NotifierState into its fragment. Callers pack the state and optional fragment arguments into a
 * Params object, which SharedObjectHelper attaches to the intent. onCreate reads the Params back
 * with getResult, and createFragment later uses them to build the screen. Subclasses such as
 * NoShowActivity reuse createIntentFor with their own class.
 */
package com.zalretro.passenger.ui.activity.notifier

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.SplytApplication
import com.zalretro.passenger.booking.estimate.Ride
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.activity.matching.DriverSearchingActivity
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.ui.fragment.notifier.NotifierFragment
import com.zalretro.passenger.ui.fragment.notifier.cancel.CancelRideFragment
import com.zalretro.passenger.util.Logger
import fr.airweb.lestaxisbleus.R

open class NotifierUserActivity : BaseActivity() {

    abstract class FragmentArgs

    companion object {

        fun createIntent(context: Context, state: NotifierState): Intent {
            return createIntentWithArgs(context, state, null)
        }

        fun createIntentWithArgs(context: Context, state: NotifierState, args: FragmentArgs?): Intent {
            return createIntentFor(NotifierUserActivity::class.java, context, state, args)
        }

        /**
         * Every intent gets the new-task flags from ViewUtils. When the context is the application
         * instance rather than an activity, the task is also cleared, so the notifier opens in a
         * fresh task.
         */
        fun createIntentFor(clazz: Class<out NotifierUserActivity>, context: Context, state: NotifierState, args: FragmentArgs?): Intent {
            val params = NotifierUserActivity.Params()
            params.state = state
            params.args = args
            val intent = ViewUtils.addNewTaskFlags(Intent(context, clazz))
            if (context === SplytApplication.instance) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            SharedObjectHelper.putSharedObject(intent, params)
            return intent
        }

        /**
         * Classic rides get the classic cancel screen and all others the Splyt one; shortNotice
         * and noticeUnit pass unchanged into CancelRideFragment.Args.
         */
        fun createJourneyCancelIntent(context: Context, journey: Ride, shortNotice: Int, noticeUnit: String?): Intent {
            val state = if (journey.isClassic()) NotifierState.JOURNEY_CLASSIC_CANCEL else NotifierState.JOURNEY_SPLYT_CANCEL
            val args = CancelRideFragment.Args(shortNotice, noticeUnit)
            return createIntentWithArgs(context, state, args)
        }

        fun createNoDriverIntent(context: Context, args: DriverSearchingActivity.LookupArgs?): Intent {
            return createIntentWithArgs(context, NotifierState.NO_DRIVER_AVAILABLE, args)
        }

        fun startState(context: Context, state: NotifierState) {
            context.startActivity(createIntent(context, state))
        }

    }

    /**
     * Read from the launching intent in onCreate; when it is null or its state is null,
     * createFragment returns no fragment.
     */
    private var params: NotifierUserActivity.Params? = null

    override fun createMainFragment(extras: Bundle?): ScreenFragment? {
        return createFragment(extras)
    }

    override fun getScreenTitle(): String? {
        return setupNavigation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        params = getResult<NotifierUserActivity.Params>()
        // Without a state there is no screen to show, so the activity asks to finish, though
        // super.onCreate still runs afterward.
        if (params?.state == null) {
            finish()
        }
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        super.initViews()
        val toolbar = toolbar
        toolbar?.setBackgroundColor(ViewUtils.getColor(R.color.white))
    }

    override fun getDefaultNavIcon(): Int {
        return R.drawable.icon_cancel_dark
    }

    /**
     * Builds the fragment by reflection from params.state.fragmentClass and hands it params.args
     * when both exist. Any exception from looking up or calling the constructor is logged and
     * yields null. Example: NO_INTERNET with null args gives a plain NoInternetFragment with no
     * shared argument.
     */
    private fun createNotifierFragment(): NotifierFragment? {
        var fragment: NotifierFragment? = null
        if (params != null) {
            try {
                val constructor = params!!.state?.fragmentClass?.getConstructor()
                fragment = constructor?.newInstance()
                val args = params!!.args
                if (args != null && fragment != null) {
                    fragment.putSharedArgument(args)
                }
            } catch (exception: Exception) {
                Logger.holder.log("Failed to create cancel activity fragment", exception)
                fragment = null
            }
        }
        return fragment
    }

    /**
     * Returns null, so getScreenTitle gives a null title unless a subclass overrides this.
     */
    protected open fun setupNavigation() : Nothing? {
        return null
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_generic_fragment_transparent_toolbar
    }

    protected open fun createFragment(extras: Bundle?): BasePassengerFragment? {
        return if (params?.state != null) createNotifierFragment() else null
    }

    /**
     * state selects the fragment class; args is optional and reaches the fragment through
     * putSharedArgument.
     */
    class Params {
        var state: NotifierState? = null

        var args: FragmentArgs? = null
    }
}
