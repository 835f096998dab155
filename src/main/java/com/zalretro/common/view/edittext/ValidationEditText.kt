/*
 * An underlined edit text that checks its text with a Validator. It shows the result through text
 * and hint colours, a right-hand error dot, the underline colour and, when its parent is a
 * TextInputLayout, a generic error message. Text changes, focus changes, key code 4, the done
 * action and validate calls all run updateState. updateState recomputes all of these and notifies
 * the ValidationListener only when the shown state flips. Errors stay hidden until
 * validationTriggered is set, while isValid always checks.
 */
package com.zalretro.common.view.edittext

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.support.design.widget.TextInputLayout
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.zalretro.common.ResourceIds
import com.zalretro.common.validation.Validator
import com.zalretro.common.validation.ValidatorFactory
import com.zalretro.common.util.KeyboardUtil
import com.zalretro.common.util.StringHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.util.shared.SimpleTextWatcher

open class ValidationEditText : SplytEditText, View.OnFocusChangeListener {
    /**
     * Called only when the displayed valid state changes.
     */
    var validationUpdateListener: ValidationListener? = null

    private var cachedTextInputLayout: TextInputLayout? = null
    private var textValidator: Validator? = null

    /**
     * While false, updateState treats the text as valid. It is set by focus changes, key code 4
     * and validate(), but not by validateAfterFocus(true).
     */
    private var validationTriggered: Boolean = false
    /**
     * The updateState in initAttributes sets this to true before any listener exists, so the first
     * report a listener can get is a change to false.
     */
    private var lastValidState: Boolean = false

    /**
     * The setters below append to these lists instead of replacing.
     */
    private val focusChangeListeners: MutableList<View.OnFocusChangeListener> = ArrayList()
    private val editorActionListeners: MutableList<TextView.OnEditorActionListener> = ArrayList()

    private var showErrorDot = true
    private val textWatcher = ValidationTextWatcher()

    private val editorActionHandler = EditorActionHandler()

    constructor(context: Context?)
            : super(context) {
        initAttributes(null)
    }

    constructor(context: Context?, attrs: AttributeSet?)
            : super(context, attrs) {
        initAttributes(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        initAttributes(attrs)
    }

    fun setTextValidator(validator: Validator?) {
        textValidator = validator
    }

    fun setShowErrorDot(error : Boolean){
        showErrorDot = error
    }

    /**
     * Runs after SplytEditText's own setup. Without attrs the error dot stays on.
     */
    private fun initAttributes(attrs : AttributeSet?) {
        if (attrs != null) {
            val typedArray = getContext().theme.obtainStyledAttributes(attrs, ResourceIds.StyleIds.ValidationEditText, 0, 0)
            showErrorDot = typedArray.getBoolean(ResourceIds.StyleIds.ValidationEditText_vet_show_error_dot, true)
            typedArray.recycle()
        }

        addTextChangedListener(textWatcher)

        // textValidator is always null at this point, so the ValidatorFactory default is
        // installed; setTextValidator can replace it later.
        if (textValidator == null) {
            textValidator = defaultTextValidator
        }

        // Registers through super so the overrides below, which only queue external listeners, are
        // bypassed.
        super.setOnFocusChangeListener(this)
        super.setOnEditorActionListener(editorActionHandler)

        updateState()
    }

    private inner class ValidationTextWatcher : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            updateState()
        }
    }


    private inner class EditorActionHandler : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            var result = false
            // Every listener runs even after one returns true; their results are ORed.
            for (actionListener in editorActionListeners) {
                result = result or actionListener.onEditorAction(v, actionId, event)
            }
            // on the 'done' action, hide the keyboard and notify the back-pressed listeners
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtil.hideKeyboard(v)
                // revalidate
                updateState()
                notifyBackPressed()
                // The done action is always reported as handled.
                result = true
            }

            return result
        }
    }

    private fun updateState() {
        val valid = checkValid(true)
        val focused: Boolean = isFocused()
        val textColour: Int = getTextColor(false, valid, focused)
        setTextColor(textColour)
        setHintTextColor(getTextColor(true, valid, focused))

        var drawable: Drawable? = null
        if (!valid && !focused && showErrorDot) {
            drawable = ContextCompat.getDrawable(context, ResourceIds.drawable.circle_red)
        }
        setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        // Inset equals the dot's width, so the underline stops short of it; 0 removes the inset.
        setUnderlinePaddingRight(if (drawable != null) drawable!!.getIntrinsicWidth() else 0)

        val textInputLayout = textInputLayout
        // A focused field counts as valid for display. Example: invalid text while typing keeps
        // the normal underline; on blur the error colour appears and the listener hears false.
        val currentValidState: Boolean = valid || focused
        if (!currentValidState) {
            setUnderlineColour(ContextCompat.getColor(context, ResourceIds.color.label_error))
            // The layout message is used only when this view draws no underline, and only if
            // errors are not already enabled.
            if (textInputLayout != null && !shouldDrawUnderline) {
                if (!textInputLayout.isErrorEnabled()) {
                    textInputLayout.setError(StringHelper.getStringResource(context, "validation_generic"))
                }
            }
        } else {
            resetUnderlineColour()
            if (!shouldDrawUnderline && textInputLayout != null) {
                textInputLayout.setErrorEnabled(false)
            }
        }
        val changed = currentValidState != lastValidState
        lastValidState = currentValidState
        if (changed && validationUpdateListener != null) {
            validationUpdateListener!!.onValidationChanged(this, currentValidState)
        }
    }

    /**
     * Open so subclasses can validate text other than what is displayed.
     */
    protected open fun getValidationText(): String {
        return text.toString()
    }

    private val defaultTextValidator: Validator
        private get() {
            // Creates a new validator on each read; it is read only during initialisation.
            return ValidatorFactory.createFor(this)
        }

    fun validate(): Boolean {
        return validateAfterFocus(false)
    }

    fun validateAfterFocus(fromFocusLoss: Boolean): Boolean {
        // Checked ignoring the trigger; fromFocusLoss true leaves the trigger unset, so
        // updateState may still hide the error.
        val valid = isValid

        if (!fromFocusLoss) {
            validationTriggered = true
        }

        updateState()
        return valid
    }

    val isValid: Boolean
        get() = checkValid(false)

    /**
     * Synchronized on this view instance.
     */
    @Synchronized
    private fun checkValid(respectTrigger: Boolean): Boolean {
        val validator = textValidator
        // A null validator counts as valid.
        return if ((!respectTrigger || validationTriggered) && validator != null) {
            validator!!.isValid(getValidationText())
        } else true
    }

    private val errorDotDrawable: ShapeDrawable
        private get() {
            val shape = OvalShape()
            val drawable = ShapeDrawable(shape)
            drawable.setIntrinsicHeight(10)
            drawable.setIntrinsicWidth(10)
            drawable.setColorFilter(-0x10000, PorterDuff.Mode.SRC_ATOP)
            return drawable
        }

    private val textInputLayout: TextInputLayout?
        get() {
            // Retries the parent lookup until it finds a TextInputLayout, then keeps that one.
            if (null == cachedTextInputLayout) {
                val parent = this.parent
                if (parent is TextInputLayout) {
                    cachedTextInputLayout = parent
                }
            }
            return cachedTextInputLayout
        }

    /**
     * Focus without a TextInputLayout wins over invalidity. Examples: hint, unfocused, invalid
     * gives label_error; focused, no layout, invalid gives label_default_active; focused inside a
     * layout and invalid gives label_error.
     */
    open fun getTextColor(hintTextColour : Boolean, valid: Boolean, focused: Boolean): Int {
        var colourRes = ResourceIds.color.label_default
        if (hintTextColour) {
            colourRes = ResourceIds.color.label_hint_default
        }
        if (focused && textInputLayout == null) {
            colourRes = ResourceIds.color.label_default_active
        } else if (!valid) {
            colourRes = ResourceIds.color.label_error
        }
        return ViewUtils.getColor(colourRes)
    }

    /**
     * Adds rather than replaces; the view's own handler calls these with this view after
     * refreshing state.
     */
    override fun setOnFocusChangeListener(onFocusChangeListener: View.OnFocusChangeListener) {
        focusChangeListeners.add(onFocusChangeListener)
    }

    fun removeOnFocusChangeListener(onFocusChangeListener: View.OnFocusChangeListener): Boolean {
        return focusChangeListeners.remove(onFocusChangeListener)
    }

    override fun setOnEditorActionListener(onEditorActionListener: TextView.OnEditorActionListener) {
        editorActionListeners.add(onEditorActionListener)
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // Marks validation triggered and refreshes before clearing focus. Clearing focus may run
        // onFocusChange again; super then notifies back listeners and re-dispatches.
        if (event?.keyCode == 4) {
            validationTriggered = true
            updateState()
            clearFocus()
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // super swaps the companion background.
        super.onFocusChange(view, hasFocus)

        validationTriggered = true
        updateState()

        for (handler in focusChangeListeners) {
            handler.onFocusChange(this, hasFocus)
        }
    }

    interface ValidationListener {
        abstract fun onValidationChanged(editText: ValidationEditText, valid: Boolean)
    }
}
