/*
 * Applies a page configuration's animations and its shared-element pairings to a fragment
 * transaction before commit; both methods do nothing when given null input.
 */
package com.zalretro.common.util

import android.app.FragmentTransaction
import android.os.Build
import com.zalretro.common.view.fragment.FragmentConfig
import com.zalretro.common.view.fragment.Page

object FragmentTransitions {

    fun setCustomAnimations(fragmentTransaction: FragmentTransaction?, config: FragmentConfig?) {
        if (config == null) {
            return
        }

        // A config that is not animated leaves the transaction's animations untouched.
        if (!config.isAnimated()) {
            return
        }

        // The same two resources fill both the push pair and the pop pair of setCustomAnimations.
        fragmentTransaction?.setCustomAnimations(config.getExitAnimRes(), config.getEnterAnimRes(), config.getExitAnimRes(), config.getEnterAnimRes())
    }

    fun addSharedElements(fragmentTransaction: FragmentTransaction?, pages: List<Page>?) {
        // Shared-element transitions exist only from Lollipop on, so earlier devices skip this
        // step silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (pages == null) {
                return
            }

            for (nextPage in pages) {
                // Each page's view is paired with its title as the transition name, and the
                // incoming fragment's view must carry the same name.
                fragmentTransaction?.addSharedElement(nextPage.getView(), nextPage.getTitle())
            }
        }
    }
}
