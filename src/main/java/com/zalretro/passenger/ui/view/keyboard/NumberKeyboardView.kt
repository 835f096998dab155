/*
 * Shows a slide-up number pad whose keys are found by view tag and forwarded to a single listener.
 * The keys are wired once, right after the layout is inflated, and when the view itself comes from
 * XML the panel then starts gone and pushed down by its own height. show, hide and toggle post a
 * change that slides the panel with translationY and sets visibility when the slide ends. Any
 * request that arrives while a slide runs is dropped, because a shared flag is checked first.
 */
package com.zalretro.passenger.ui.view.keyboard

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.support.design.widget.CoordinatorLayout
import android.util.AttributeSet
import android.view.View
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.util.animation.AppConfig
import fr.airweb.lestaxisbleus.R

/**
 * A basic keyboard panel with numbers that can be hidden, some other side keys (delete, done) and an arbitrary listener for key presses
 */
class NumberKeyboardView : CoordinatorLayout {

    /**
     * Receives every tagged key press; while it is null, clicks are ignored.
     */
    var onKeypadPressListener: OnKeypadPressListener? = null

    /**
     * True for the length of a slide; while it is set, setPanelVisible returns without doing
     * anything.
     */
    private var animating = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        View.inflate(context, R.layout.view_keypad_number, this)

        // Digit keys are looked up by the tags "0" to "9", the same strings later passed to
        // onDigit.
        for (i in 0..9) {
            val key = i.toString()
            bindKey(key)
        }
        bindKey(KEY_DELETE)
        bindKey(KEY_DONE)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Hide the panel by default
        setPanelVisible(false, false)
    }

    private fun bindKey(key: String) {
        // A key whose tag is not found in the inflated layout stays unbound, with no error.
        val button = findViewWithTag<View>(key)

        button?.setOnClickListener { onKeyClick(it) }
    }

    fun onKeyClick(view: View) {
        onKeypadPressListener?.let {
            // Only String tags are handled and other tag types are ignored; any String other than
            // the two side keys counts as a digit.
            when (val id = view.tag) {
                is String -> if (id == KEY_DELETE) {
                    it.onDelete(this)
                } else if (id == KEY_DONE) {
                    it.onDone(this)
                } else {
                    val number = id
                    it.onDigit(this, number)
                }
            }
        }
    }

    fun show() = post {
        setPanelVisible(true)
    }

    fun hide() = post {
        setPanelVisible(false)
    }

    /**
     * Decides from the current state, so during a hide slide the partly moved panel counts as
     * closed and a show is requested, which is dropped if the slide is still running.
     */
    fun toggle() = if (isOpen()) hide() else show()

    fun isOpen() = translationY == 0f && ViewUtils.isVisible(this)

    private fun setPanelVisible(visible: Boolean, animate: Boolean = true) {
        if (!animating) {
            // Hidden means pushed down by the panel's own height, e.g. a 320 px panel gets
            // translationY 320; before layout the height is 0, so the hide offset is 0.
            val targetTransY = if (visible) 0f else height.toFloat()

            if (animate) {
                animating = true

                animate()
                        .setDuration(AppConfig.duration)
                        .translationY(targetTransY)
                        .setInterpolator(android.support.v4.view.animation.FastOutSlowInInterpolator())
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                // Visibility changes only after the slide, so a panel being hidden
                                // stays visible while it moves out.
                                ViewUtils.setVisibleOrGone(this@NumberKeyboardView, visible)
                                animating = false
                            }
                        })
            } else {
                translationY = targetTransY
                visibility = if (visible) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Listener for key presses
     */
    interface OnKeypadPressListener {
        /**
         * The empty default bodies let an implementer override only the keys it needs.
         */
        fun onDigit(view: NumberKeyboardView, number: String) {

        }

        fun onDelete(view: NumberKeyboardView) {

        }

        fun onDone(view: NumberKeyboardView) {

        }
    }

    companion object {
        private const val KEY_DELETE = "delete"
        private const val KEY_DONE = "done"
    }
}
