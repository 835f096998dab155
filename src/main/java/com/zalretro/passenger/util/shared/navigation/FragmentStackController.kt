/*
 * Manages a single-level stack of ScreenFragments inside one container view, pushing a new
 * fragment only when none is shown and popping the shown one. The host supplies the
 * FragmentManager on every call and is told about each push and pop before the transaction runs.
 * Each manager lookup also re-attaches one back-stack listener, which runs the newly current
 * fragment when it is an ActionCallback. Optional transition options are stored once and adjusted
 * on each push.
 */
package com.zalretro.passenger.util.shared.navigation

import android.app.FragmentManager
import com.zalretro.common.util.FragmentTransitions
import com.zalretro.common.util.shared.callback.GradientSelectListener
import com.zalretro.common.view.fragment.DelegatingFragment
import com.zalretro.common.view.fragment.FragmentConfig
import com.zalretro.common.view.fragment.NoOpFragmentCallbacks
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.passenger.controller.callback.ActionCallback
import com.zalretro.passenger.util.Logger
import fr.airweb.lestaxisbleus.R
import java.util.LinkedList

class FragmentStackController(private val containerId: Int, private val delegate: FragmentStackHost) : GradientSelectListener {

    interface FragmentStackCallbacks {
        fun onFragmentPushed(controller: FragmentStackController, fragment: ScreenFragment, animated: Boolean)
        fun onFragmentPopped(controller: FragmentStackController, fragment: ScreenFragment?, animated: Boolean)
    }

    interface FragmentStackHost : FragmentStackCallbacks {
        fun getManager(controller: FragmentStackController): FragmentManager?
    }

    /**
     * FIFO queue drained by pendingRunner; each action runs once and is removed.
     */
    private val pendingActions = LinkedList<Runnable>()
    /**
     * Callbacks object that polls and runs queued actions in insertion order when its start
     * callback fires, leaving the queue empty.
     */
    private val pendingRunner = object : NoOpFragmentCallbacks() {
        override fun onStartDelegate() {
            super.onStartDelegate()
            var action = pendingActions.poll()
            while (action != null) {
                action.run()
                action = pendingActions.poll()
            }
        }
    }
    private val backStackListener = object : FragmentManager.OnBackStackChangedListener {
        override fun onBackStackChanged() {
            val current = findCurrentFragment()
            Logger.instance.log("onBackStackChanged() - current frag: %s", current)
            if (current is ActionCallback) {
                (current as ActionCallback).run()
            }
        }
    }
    private var transitionOptions: FragmentConfig? = null

    /**
     * Returns true only when a manager exists and an added ScreenFragment sits in the container;
     * the host is notified before popBackStack, which the FragmentManager runs asynchronously.
     */
    fun popFragment(): Boolean {
        var popped = false
        val manager = getFragmentManager()
        val currentFragment = findCurrentFragment()
        if (currentFragment != null && manager != null) {
            delegate.onFragmentPopped(this, currentFragment, true)
            manager.popBackStack()
            popped = true
        }
        return popped
    }

    fun showFragment(fragment: ScreenFragment): Boolean {
        return showFragmentAnimated(fragment, true)
    }

    /**
     * Adds the fragment only when the container holds no added ScreenFragment, so a second push
     * while one is shown returns false and changes nothing. When options are set, animated=true
     * picks the bottom-in resource and false picks the not-animated one.
     */
    fun showFragmentAnimated(fragment: ScreenFragment, animated: Boolean): Boolean {
        var commited = false
        val manager = getFragmentManager()
        val options = transitionOptions
        if (options != null) {
            options.setAnimated(true)
            options.setExitAnimRes(if (animated) R.animator.overlay_fragment_bottom_in else R.animator.animatable_not_animated_in)
        }
        if (isStackEmpty() && manager != null) {
            delegate.onFragmentPushed(this, fragment, true)
            val transaction = manager.beginTransaction()
            FragmentTransitions.setCustomAnimations(transaction, options)
            transaction.add(containerId, fragment)
            transaction.addToBackStack(null)
            transaction.commit()
            commited = true
        }
        return commited
    }

    private fun isStackEmpty(): Boolean {
        return findCurrentFragment() == null
    }

    /**
     * Yields null when there is no manager, the container holds no ScreenFragment, or that
     * fragment is not added, which is what isStackEmpty treats as empty.
     */
    private fun findCurrentFragment(): ScreenFragment? {
        var screenFragment: ScreenFragment? = null
        val manager = getFragmentManager()
        if (manager != null) {
            screenFragment = (manager!!.findFragmentById(containerId) as? ScreenFragment)?.takeIf { it.isAdded }
        }
        return screenFragment
    }

    override fun onSelected(fragment: ScreenFragment, position: Int) {
        // Pops the current fragment regardless of the selection.
        popFragment()
    }

    /**
     * Gives the fragment pendingRunner through setMap so that fragment's start callback can drain
     * the queued actions.
     */
    fun attachRunner(fragment: DelegatingFragment) {
        fragment.setMap(pendingRunner)
    }

    private fun getFragmentManager(): FragmentManager? {
        val manager = delegate.getManager(this)
        FragmentManager.enableDebugLogging(true)
        // Removing before adding keeps exactly one registration of backStackListener, even though
        // this runs on every lookup.
        if (manager != null) {
            manager.removeOnBackStackChangedListener(backStackListener)
        }
        if (manager != null) {
            manager.addOnBackStackChangedListener(backStackListener)
        }
        return manager
    }

    /**
     * Overwrites the options' animation flags right away; showFragmentAnimated later replaces the
     * exit resource again per push.
     */
    fun setTransitionOptions(options: FragmentConfig) {
        transitionOptions = options
        options.setAnimated(true)
        options.setExitAnimRes(R.animator.overlay_fragment_bottom_in)
        options.setEnterAnimRes(R.animator.overlay_fragment_bottom_out)
    }
}
