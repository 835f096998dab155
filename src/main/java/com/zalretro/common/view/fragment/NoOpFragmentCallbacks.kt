/*
 * Gives every FragmentCallbacks method an empty body, so a delegate subclasses this and overrides
 * only the callbacks it needs. The class is abstract although it declares no abstract members, so
 * it cannot be created directly.
 */
package com.zalretro.common.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.View

abstract class NoOpFragmentCallbacks : FragmentCallbacks {
    override fun onViewCreatedDelegate(view: View, savedInstanceState: Bundle?) {
    }

    override fun onActivityCreatedDelegate(savedInstanceState: Bundle?) {

    }

    override fun onDetachDelegate() {
    }

    override fun onViewStateRestoredDelegate(savedInstanceState: Bundle?) {
    }

    override fun onStopDelegate() {
    }

    override fun onInit(savedInstanceState: Bundle?) {
    }

    override fun onStartDelegate() {
    }

    override fun onResumeDelegate() {

    }

    override fun onPauseDelegate() {

    }

    override fun onLowMemoryDelegate() {

    }

    override fun onDestroyDelegate() {

    }

    override fun onDestroyViewDelegate() {

    }

    override fun onAttachDelegate(activity: Context) {
    }

    /**
     * The parameter is named savedInstanceState here but outState in the interface, so calls made
     * through FragmentCallbacks with named arguments must use outState.
     */
    override fun onSaveDelegateState(savedInstanceState: Bundle) {

    }

    override fun onCreateDelegate(savedInstanceState: Bundle?) {

    }

    override fun onViewReady() {
    }
}
