/*
 * Hides a floating action button while a vertical nested scroll moves content down, and shows it
 * again when a scroll moves back up. onStartNestedScroll opts in to vertical scrolls so that
 * CoordinatorLayout then delivers onNestedScroll. There, the sign of dyConsumed picks hide or
 * show.
 */
package com.zalretro.passenger.util.shared.fab

import android.content.Context
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.View

class ScrollAwareFABBehaviour(context: Context, attrs: AttributeSet) : FloatingActionButton.Behavior() {

	override fun onStartNestedScroll(parent: CoordinatorLayout, child: FloatingActionButton, directTargetChild: View, target: View, nestedScrollAxes: Int): Boolean {
		// nestedScrollAxes is a bitmask, so a scroll that reports both axes fails this equality
		// and falls back to super.
		return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes)
	}

	override fun onNestedScroll(parent: CoordinatorLayout, child: FloatingActionButton, target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
		super.onNestedScroll(parent, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed)

		// A positive dyConsumed, for example 30 px consumed by a downward scroll, hides the button
		// only if it is currently visible.
		if(dyConsumed > 0 && child?.visibility == View.VISIBLE) {
			child.hide(object : FloatingActionButton.OnVisibilityChangedListener() {
				override fun onHidden(fab: FloatingActionButton?) {
					super.onHidden(fab)
					// CoordinatorLayout skips GONE children when it dispatches nested scrolls, so
					// INVISIBLE keeps later upward scrolls reaching this behavior.
					fab?.visibility = View.INVISIBLE
				}
			})
		}
		else if(dyConsumed < 0 && child?.visibility != View.VISIBLE) {
			child?.show()
		}
	}
}
