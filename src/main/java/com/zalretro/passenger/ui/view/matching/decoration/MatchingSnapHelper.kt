/*
 * Snaps a horizontal card list like LinearSnapHelper, but leaves a card where it is along x when
 * its decorated start already lies at 0 or at the edge plus the item distance.
 */
package com.zalretro.passenger.ui.view.matching.decoration

import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.LinearSnapHelper
import android.view.View
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.SplytApplication
import fr.airweb.lestaxisbleus.R
import java.lang.ref.WeakReference

class MatchingSnapHelper : LinearSnapHelper() {

    /**
     * spacing is a getter with no backing field, so reading it here before its declaration works,
     * and both dimensions are read once, at construction.
     */
    private val snapOffsets = intArrayOf(0, spacing)
    private val spacing: Int
        get() {
            val padding = ViewUtils.getDimensionInt(SplytApplication.instance, R.dimen.matching_item_edge)
            val space = ViewUtils.getDimensionInt(SplytApplication.instance, R.dimen.matching_item_distance)
            return padding + space
        }
    private var orientationHelper: OrientationHelper? = null
    private var layoutManagerRef: WeakReference<RecyclerView.LayoutManager>? = null

    /**
     * Caches one horizontal helper and rebuilds it whenever a different layout manager is passed
     * in; the weak reference still allows that comparison without keeping the old manager
     * reachable.
     */
    private fun getOrientationHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper? {
        val layoutManagerRefObj = layoutManagerRef?.get()
        if (orientationHelper == null || layoutManagerRefObj != layoutManager) {
            orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager)
            layoutManagerRef = WeakReference(layoutManager)
        }
        return orientationHelper
    }

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        val out = super.calculateDistanceToFinalSnap(layoutManager, targetView)
        val helper = getOrientationHelper(layoutManager)
        // With no helper the start counts as 0, which matches the first offset, so the x distance
        // is zeroed in that case too.
        val distanceFromTop = helper?.getDecoratedStart(targetView)
        // A view already resting at one of the snap offsets is not moved along x
        if (snapOffsets.contains(distanceFromTop ?: 0)) out!![0] = 0
        return out
    }
}
