/*
 * Fans each Fragment lifecycle callback out to a set of FragmentCallbacks registered through
 * setMap. Every override calls super first and then notifies the delegates, so a delegate runs
 * after the framework has handled that step. The delegates live in a HashSet, so registering the
 * same object twice has no effect, and their hashes, not the order they were added, decide the
 * order they are told in. A delegate added late misses the callbacks already passed. onInit and
 * onViewReady fire only when a subclass calls notifyDelegatesInit or notifyDelegatesReady.
 */
package com.zalretro.common.view.fragment

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.View
import java.util.HashSet

abstract class DelegatingFragment : Fragment() {

    /**
     * Iterated in every callback; adding or removing a delegate from inside one of those callbacks
     * makes the HashSet iterator throw ConcurrentModificationException.
     */
    val delegates = HashSet<FragmentCallbacks>()

    fun setMap(delegate: FragmentCallbacks) {
        delegates.add(delegate)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        for (delegate in delegates) {
            delegate.onViewCreatedDelegate(view, savedInstanceState)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        for (delegate in delegates) {
            delegate.onActivityCreatedDelegate(savedInstanceState)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        for (delegate in delegates) {
            delegate.onViewStateRestoredDelegate(savedInstanceState)
        }
    }

    override fun onStart() {
        super.onStart()
        for (delegate in delegates) {
            delegate.onStartDelegate()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // With an Activity host, super.onAttach(context) already calls onAttach(Activity) below,
        // which notifies the delegates; this check keeps them from hearing twice and forwards only
        // for other hosts.
        if (activity == null) {
            for (delegate in delegates) {
                delegate.onAttachDelegate(context)
            }
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        for (delegate in delegates) {
            delegate.onAttachDelegate(activity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        for (delegate in delegates) {
            delegate.onCreateDelegate(savedInstanceState)
        }
    }

    override fun onDetach() {
        super.onDetach()
        for (delegate in delegates) {
            delegate.onDetachDelegate()
        }
    }

    override fun onStop() {
        super.onStop()
        for (delegate in delegates) {
            delegate.onStopDelegate()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        for (delegate in delegates) {
            delegate.onDestroyViewDelegate()
        }
    }

    override fun onResume() {
        super.onResume()
        for (delegate in delegates) {
            delegate.onResumeDelegate()
        }
    }

    override fun onPause() {
        super.onPause()
        for (delegate in delegates) {
            delegate.onPauseDelegate()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        for (delegate in delegates) {
            delegate.onSaveDelegateState(outState)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        for (delegate in delegates) {
            delegate.onLowMemoryDelegate()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        for (delegate in delegates) {
            delegate.onDestroyDelegate()
        }
    }

    /**
     * Subclasses may override to add work, but they must call super for the delegates to be told.
     */
    protected open fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        for (delegate in delegates) {
            delegate.onInit(savedInstanceState)
        }
    }

    protected open fun notifyDelegatesReady() {
        for (delegate in delegates) {
            delegate.onViewReady()
        }
    }
}
