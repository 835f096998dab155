/*
 * Shows the passenger profile in a view mode and an edit mode and animates between them. Assigning
 * a different mode to callback stores it in mode and runs animateToMode, which toggles the edit
 * menu item, slides the header and bottom views, fades toolbar and header colours, reveals the
 * incoming container when the animation starts and, when it ends or is cancelled, reads
 * shakeListener to hide the outgoing one. The edit fragment is built once from the cached
 * passenger and kept until registerEventBus clears and rebuilds it. That happens after initViews
 * and on each return to view mode. Back or up while editing switches to view mode instead of
 * leaving.
 */
package com.zalretro.passenger.ui.activity.profile

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.Menu
import android.view.View
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.util.animation.color.ColorFadeAnimator
import com.zalretro.passenger.cache.ApplicationStateCache
import com.zalretro.passenger.controller.network.social.LinkFacebookRequest
import com.zalretro.passenger.model2.Passenger
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.SlideBookingFragment
import com.zalretro.passenger.ui.fragment.profile.ProfileEditFragment
import com.zalretro.passenger.ui.fragment.profile.ProfileViewFragment
import com.zalretro.passenger.util.FacebookLoginHelper
import com.zalretro.passenger.util.animation.AppConfig
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import fr.airweb.lestaxisbleus.R

class ProfileActivity : BaseActivity() {

    /**
     * Null means showStandardDialog will build a new edit fragment; non-null makes
     * showStandardDialog do nothing.
     */
    private var editFragment: ProfileEditFragment? = null

    /**
     * Kept from onCreateOptionsMenu so updateEditMenuItem can toggle the edit item; while it is
     * null the toggle is skipped.
     */
    private var menu: Menu? = null
    private var headerView: View? = null
    private var bottomView: View? = null
    private var profileViewContainer: View? = null
    private var fragmentContainer: View? = null
    private var profileViewFragment: ProfileViewFragment? = null
    /**
     * Backing value for callback, starting in VIEW; getScreenTitle and onResume read it directly,
     * so they skip the animation logic.
     */
    private var mode = ProfileMode.VIEW

    /**
     * One instance reused for every result; each finishWithResult call overwrites its flag.
     */
    private val resultFlag = ProfileFlag()

    override fun getScreenTitle(): String =
        getString(
            if (mode == ProfileMode.VIEW)
                R.string.profile_view_title
            else
                R.string.profile_edit_title
        )

    override fun getLayoutResId(): Int =
        R.layout.activity_profile

    override fun shouldShowUpButton(): Boolean =
        true

    override fun useTitleSwitcher(): Boolean =
        true

    override fun onResume() {
        super.onResume()
        // Reports whichever mode is current, so coming back to the activity mid-edit tracks the
        // edit screen.
        AnalyticsTracker.trackScreen(
            if (mode == ProfileMode.EDIT)
                R.string.anl_screen_edit_profile
            else
                R.string.anl_screen_view_profile
        )
    }

    override fun exitOrPopBack(exit: Boolean) {
        // Leaving edit mode goes back to the profile view instead of closing the screen
        if (!sensorManager) {
            // Mode is EDIT here, so this assignment runs animateToMode back to view, and the exit
            // argument is ignored.
            callback = ProfileMode.VIEW
            return
        }
        super.exitOrPopBack(exit)
    }

    override fun initViews() {
        super.initViews()

        headerView = findViewById(R.id.profile_header)
        bottomView = findViewById(R.id.profile_bottom)

        profileViewContainer = findViewById(R.id.fragment_profile_view)
        profileViewFragment = fragmentManager.findFragmentById(R.id.fragment_profile_view) as ProfileViewFragment

        fragmentContainer = findViewById(R.id.fragment_container)

        // Posted rather than called directly, so the edit fragment is built after the current
        // main-thread work, once initViews has returned.
        MainThreadHelper.postToMainThread { registerEventBus() }
    }

    /**
     * True only in VIEW mode; exitOrPopBack uses it to decide between leaving and switching back.
     */
    private val sensorManager: Boolean
        get() = mode == ProfileMode.VIEW

    /**
     * Called from the callback setter after mode is updated, so callback read inside the listener
     * already returns the target mode.
     */
    private fun animateToMode(toEditMode: Boolean) {

        ViewUtils.pauseView(currentFocus)

        if (!toEditMode) {
            // The view fragment is refreshed before it slides back in; entering edit mode skips
            // this.
            profileViewFragment?.refreshScreen()
        }

        // The edit item is shown only in view mode.
        updateEditMenuItem(!toEditMode)

        // In edit mode the header slides up and the bottom part slides down out of view
        val headerOffset = if (toEditMode) -(headerView?.height ?: 0) else 0
        // Example: entering edit with a 120 px header and an 80 px bottom gives offsets -120 and
        // 80; returning gives 0 and 0, the original positions. A missing view counts as height 0.
        val bottomOffset = if (toEditMode) (bottomView?.height ?: 0) else 0
        // Colours swap by direction: entering edit fades feedback_container to white, leaving edit
        // fades white to feedback_container.
        val fromColor = if (toEditMode) R.color.feedback_container else R.color.white
        val toColor = if (toEditMode) R.color.white else R.color.feedback_container
        val toolbar = toolbar

        // With a single target value each animator starts from the view's current translationY.
        val headerAnimator = ObjectAnimator.ofFloat(headerView, "translationY", headerOffset.toFloat())
        val bottomAnimator = ObjectAnimator.ofFloat(bottomView, "translationY", bottomOffset.toFloat())
        val colorFadeAnimator = ColorFadeAnimator(toolbar, headerView).apply {
            setColors(fromColor, toColor)
        }

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(headerAnimator, bottomAnimator, colorFadeAnimator)
        // All three animators share one duration from AppConfig.
        animatorSet.duration = AppConfig.Defaults.animationDuration().toLong()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // The incoming container is made visible at the start so it is on screen while the
                // other views move.
                if (callback == ProfileMode.VIEW) {
                    profileViewContainer?.visibility = View.VISIBLE
                } else {
                    fragmentContainer?.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                // Reading this property runs its getter, which hides the container of the mode
                // just left.
                shakeListener
                AnalyticsTracker.trackScreen(
                    if (toEditMode)
                        R.string.anl_screen_edit_profile
                    else
                        R.string.anl_screen_view_profile
                )
            }

            override fun onAnimationCancel(animation: Animator) {
                // Cancelling also hides the outgoing container, so visibility still matches the
                // mode.
                shakeListener
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animatorSet.start()

        // Runs right after the animation starts, when mode already holds the new value.
        updateChrome()
    }

    // Hides the container that does not belong to the current mode
    private val shakeListener: Unit
        get() {
            when (callback) {
                ProfileMode.VIEW -> {
                    // Returning to view hides the edit container and then rebuilds the edit
                    // fragment, so the next edit starts from the cached passenger.
                    fragmentContainer?.visibility = View.GONE
                    registerEventBus()
                }
                ProfileMode.EDIT -> profileViewContainer?.visibility = View.GONE
            }
        }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        // Stores the menu for later toggling and always returns true.
        this.menu = menu
        return true
    }

    private fun updateEditMenuItem(visible: Boolean) {
        menu?.findItem(R.id.menu_profile_edit)?.let {
            it.isVisible = visible
        }
        // Called even when menu is null, in which case null is passed on.
        onPrepareOptionsMenu(menu)
    }

    private fun showStandardDialog() {
        // While a fragment exists, repeated calls do nothing; registerEventBus clears it first.
        if (editFragment == null) {
            // This fragment is set up without animation or toolbar and is passed to
            // showFragmentWith together with the edit fragment.
            val fragment = SlideBookingFragment().apply {
                setAnimated(false)
                setShowToolbar(false)
            }
            val holder = ProfileEditFragment.ProfileHolder().apply {
                // The passenger is read from the cache at build time and may be null.
                profile = deferred
            }
            editFragment = ProfileEditFragment().apply {
                putSharedArgument(holder)
            }
            editFragment?.let { showFragmentWith(it, fragment) }
        }
    }

    private fun clearEditFragment() {
        editFragment = null
    }

    /**
     * Not stored: each access reads the passenger from ApplicationStateCache again.
     */
    val deferred: Passenger?
        get() = ApplicationStateCache.getPassenger()

    // Recreates the edit fragment with the current passenger
    private fun registerEventBus() {
        // Clearing must come first, otherwise the null check in showStandardDialog would skip the
        // rebuild.
        clearEditFragment()
        showStandardDialog()
    }

    /**
     * Stores the flag and sets RESULT_OK with an intent built from resultFlag; this call does not
     * close the activity.
     */
    fun finishWithResult(flag: Boolean) {
        resultFlag.flag = flag
        setResult(RESULT_OK, createResultIntent(resultFlag))
    }

    var callback: ProfileMode
        get() = mode
        set(state) {
            // Assigning the current mode again is ignored, so no animation runs.
            if (state != mode) {
                mode = state
                animateToMode(state == ProfileMode.EDIT)
            }
        }

    fun setupNavigation() {
        FacebookLoginHelper.linkFacebookAccount(this, object : LinkFacebookRequest.Listener() {
            override fun onSuccess(data: LinkFacebookRequest.ResponseData?) {
                // On a successful link the profile is reloaded, and the view fragment is refreshed
                // whatever success and passenger hold.
                loadProfile { success: Boolean, passenger: Passenger? ->
                    profileViewFragment?.refreshScreen()
                }
            }
        })
    }

    class ProfileFlag {
        var flag = false
    }

    enum class ProfileMode {
        VIEW, EDIT
    }
}
