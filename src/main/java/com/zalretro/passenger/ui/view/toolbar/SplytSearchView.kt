/*
 * A toolbar search field that can act as a collapsible action view. Each edit is passed to an
 * optional Filter and, after a short delay, fades the clear button in or out depending on whether
 * any text remains. Expanding clears the field, focuses it and shows the keyboard, while
 * collapsing hides the keyboard. editText and closeButton are lateinit and assigned in initUI,
 * which the constructors run before any listener can fire.
 */
package com.zalretro.passenger.ui.view.toolbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.support.v7.view.CollapsibleActionView
import android.text.Editable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Filter
import android.widget.ImageView
import android.widget.RelativeLayout
import com.zalretro.common.util.KeyboardUtil
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.util.shared.SimpleTextWatcher
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.passenger.util.animation.AppConfig
import fr.airweb.lestaxisbleus.R

class SplytSearchView : RelativeLayout, CollapsibleActionView {

    /**
     * Receives the current text on every change; while it is null, edits only affect the clear
     * button.
     */
    var textFilter: Filter? = null

    private lateinit var editText: ValidationEditText
    private lateinit var closeButton: ImageView
    /**
     * Registered on editText in initUI, so every edit goes through handleTextChange, including the
     * empty text set by clearEditText.
     */
    val textWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            handleTextChange(editable)
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The other two constructors delegate here, so the layout is inflated and wired once per
     * instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initUI()
    }

    private fun initUI() {
        ViewUtils.inflateView(this, R.layout.view_toolbar_search, true)
        editText = findViewById(R.id.search_input)
        closeButton = findViewById(R.id.clear_button)

        editText.setTextValidator(null)
        editText.addTextChangedListener(textWatcher)
        closeButton.setOnClickListener { onCloseClicked() }
        // Starts hidden because the field starts empty; setViewVisible reveals it after the first
        // non-empty edit.
        closeButton.visibility = View.GONE
    }

    private fun onCloseClicked() {
        // An already empty field is left alone, so focus is not requested and the filter is not
        // called again.
        if (!TextUtils.isEmpty(editText.text)) {
            clearEditText()
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Shows the keyboard again when the window regains focus while the field still has focus
        // and this view is visible.
        if (hasWindowFocus && editText.hasFocus() && ViewUtils.isVisible(this)) {
            KeyboardUtil.showKeyboard(editText)
        }
    }

    override fun onActionViewExpanded() {
        expand()
    }

    override fun onActionViewCollapsed() {
        collapse()
    }

    private fun expand() {
        // Clearing first makes each expansion start with an empty query, and its requestFocus
        // gives the keyboard a focused target.
        clearEditText()
        KeyboardUtil.showKeyboard(editText)
    }

    private fun clearEditText() {
        editText.setText("")
        editText.requestFocus()
    }

    private fun collapse() {
        KeyboardUtil.hideKeyboard(editText)
    }

    private fun handleTextChange(editable: Editable?) {
        // A null editable passes null to the filter.
        textFilter?.filter(editable?.toString())

        editable?.let {
            // the close button follows the text after a short delay
            editText.postDelayed({
                // Reads the text when the runnable runs, not at the moment of the edit.
                setViewVisible(closeButton, it.isNotEmpty())
            }, 100)
        }
    }

    private fun setViewVisible(view: View, visible: Boolean) {
        // fade the view in or out unless it already has the requested visibility
        if (view.animation != null || ViewUtils.isVisible(view) != visible) {
            // Stops any running view animation before the property fade starts, so two fades do
            // not run on the view at once.
            view.clearAnimation()
            // Fades to alpha 1 or 0; the listener takes care of switching between VISIBLE and GONE
            // around the fade.
            view.animate().alpha(if (visible) 1f else 0f)
                .setDuration(AppConfig.Defaults.animationDuration())
                .setListener(VisibilityAnimatorListener(view, visible))
                .start()
        }
    }

    /**
     * Shared by both directions: the view becomes VISIBLE at the start so a fade-in from GONE can
     * be seen, and ends visible or gone as requested.
     */
    private class VisibilityAnimatorListener(private val view: View, private val visible: Boolean) : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            view.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animator) {
            ViewUtils.setVisibleOrGone(view, visible)
            view.animation = null
        }
    }
}
