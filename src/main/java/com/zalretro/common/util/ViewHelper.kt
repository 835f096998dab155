package com.zalretro.common.util

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextSwitcher
import android.widget.TextView

/**
 * Helper class for interacting with views.
 */
object ViewHelper {

    fun hasText(switcher: TextSwitcher?): Boolean {
        // A null switcher gives a null currentView, which fails the TextView check, so the result
        // is false.
        return switcher?.currentView.let { it is TextView && !it.text.isNullOrEmpty() }
    }


    /**
     * Runs a Kotlin lambda function after the next layout pass in which the view has a width.
     *
     * @param lambda The lambda to perform.
     */
    fun runAfterLayout(view: View?, lambda: () -> Unit) {
       view?.let {
            it.viewTreeObserver?.addOnGlobalLayoutListener(
                GlobalLayoutRunner(it, lambda)
            )
        }
    }


    /**
     * Runs a Kotlin lambda function on next draw pass.
     *
     * @param lambda The lambda to perform.
     */
    fun runOnPreDraw(view: View?, lambda: () -> Unit) {
        view?.let {
            it.viewTreeObserver?.addOnPreDrawListener(
                PreDrawRunner(it, lambda)
            )
        }
    }


    private class PreDrawRunner(private val view: View, private val lambda: () -> Unit) :
        ViewTreeObserver.OnPreDrawListener {

        /**
         * The listener removes itself first so the lambda runs only once. Returning true lets the
         * pending draw go ahead.
         */
        override fun onPreDraw(): Boolean {
            view.viewTreeObserver.removeOnPreDrawListener(this)
            lambda()
            return true
        }
    }


    private class GlobalLayoutRunner(private val view: View, private val lambda: () -> Unit) :
            ViewTreeObserver.OnGlobalLayoutListener {


        override fun onGlobalLayout() {
            // Layout passes where the view still has zero width are skipped, and the listener
            // stays registered until the width is positive.
            if (view.width > 0) {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                lambda()
            }
        }
    }

}
