/*
 * Moves a view vertically to a fraction of the way from baseHeight to the view's own measured
 * height, and passes every animValue assignment to an optional AnimatableHost through onSlide. An
 * unmeasured view (height 0) has the move put off to a one-shot pre-draw listener.
 * pendingListeners keeps at most one such listener per view, so a newer call replaces an older
 * pending one.
 */
package com.zalretro.common.view.animation

import android.support.v4.view.ViewCompat
import android.view.View
import android.view.ViewTreeObserver
import com.zalretro.common.util.shared.animatable.Animatable
import com.zalretro.common.util.shared.animatable.AnimatableHost
import java.util.HashMap

class ViewHeightAnimator : Animatable {

    private var baseHeight = 0f
    private val pendingListeners = HashMap<View, ViewTreeObserver.OnPreDrawListener>()

    private var listener: AnimatableHost? = null

    override var animValue: Float = 0f
        set(value) {
            field = value
            listener?.onSlide(value)
        }

    fun setListener(listener: AnimatableHost) {
        this.listener = listener
    }

    fun setHeightFraction(view: View?, fraction: Float) {
        view?.apply {
            if (height == 0) {
                // Not measured yet: retry once, right before the next draw
                pendingListeners.remove(view)?.let { viewTreeObserver.removeOnPreDrawListener(it) }
                if (pendingListeners[view] == null) {
                    val listener = object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            // Removing itself makes the retry run once, and returning true lets
                            // this draw go ahead.
                            viewTreeObserver.removeOnPreDrawListener(this)
                            pendingListeners.remove(view)
                            setHeightFraction(view, fraction)
                            return true
                        }
                    }
                    viewTreeObserver.addOnPreDrawListener(listener)
                    pendingListeners[view] = listener
                }
            } else {
                // Example: baseHeight 0, height 200 and fraction 0.5 give translationY 0 + (200 -
                // 0) * 0.5 = 100.
                ViewCompat.setTranslationY(view, baseHeight + (view.height - baseHeight) * fraction)
            }
        }
    }
}
