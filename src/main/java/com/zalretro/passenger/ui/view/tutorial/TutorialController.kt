/*
 * Shows a tutorial overlay after a delay taken from resources. When the delay ends, the caller's
 * resolver chooses an anchor view, and a null anchor skips the show; cancelShow removes a pending
 * show.
 */
package com.zalretro.passenger.ui.view.tutorial

import android.view.View
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.passenger.SplytApplication
import fr.airweb.lestaxisbleus.R

class TutorialController(overlayParent: View, onResolveAnchor: (tutorialOverlayView: TutorialOverlayView) -> View?) {

    private val overlay = overlayParent.findViewById<TutorialOverlayView>(R.id.tutorial_overlay)
    private val anchorResolver = onResolveAnchor

    fun scheduleShow() {
        val delay = SplytApplication.instance.resources.getInteger(R.integer.tutorial_delay).toLong()
        MainThreadHelper.postDelayed(delay, showRunnable)
    }

    fun cancelShow() {
        MainThreadHelper.removeCallbacks(showRunnable)
    }

    fun hideOverlay(): Boolean {
        return overlay.hide()
    }

    /**
     * Created once per controller, so cancelShow removes the same instance that scheduleShow
     * posted.
     */
    private val showRunnable = Runnable {
        anchorResolver(overlay)?.let {
            overlay.anchorView = it
            overlay.show()
        }
    }
}
