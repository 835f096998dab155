/*
 * Lists the callbacks a DelegatingFragment forwards: most mirror one Fragment lifecycle method,
 * while onInit and onViewReady come only from notifyDelegatesInit and notifyDelegatesReady.
 */
package com.zalretro.common.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.View

interface FragmentCallbacks {
    fun onCreateDelegate(outState: Bundle?)
    fun onActivityCreatedDelegate(savedInstanceState: Bundle?)
    fun onDetachDelegate()
    fun onViewStateRestoredDelegate(savedInstanceState: Bundle?)
    fun onStopDelegate()
    fun onInit(savedInstanceState: Bundle?)
    fun onStartDelegate()
    fun onResumeDelegate()
    fun onPauseDelegate()
    fun onLowMemoryDelegate()
    fun onDestroyDelegate()
    fun onDestroyViewDelegate()
    /**
     * Receives an Activity or a plain Context, depending on which onAttach overload of the
     * fragment forwarded it.
     */
    fun onAttachDelegate(activity: Context)
    fun onSaveDelegateState(outState: Bundle)
    fun onViewReady()
    fun onViewCreatedDelegate(view: View, savedInstanceState: Bundle?)
}
