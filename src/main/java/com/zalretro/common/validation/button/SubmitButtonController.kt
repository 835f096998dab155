package com.zalretro.common.validation.button

import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import com.zalretro.common.util.StringHelper
import com.zalretro.common.view.edittext.ValidationEditText

/**
 * The {@code SubmitButtonController} class holds a reference to a submit button.
 * NOTE: This class attaches a listener to the validation of each provided SplytEditText.
 */
class SubmitButtonController(private val context: Context,
                             private val button: Button?,
                             private val editTextList: MutableList<ValidationEditText>) {
    /**
     * Only refreshes after updateButton has run once with a non-null button, because that is what
     * sets needsRefresh.
     */
    private val focusListener = View.OnFocusChangeListener { _, hasFocus ->
        if (!hasFocus && needsRefresh) {
            updateButton()
        }
    }

    private val validationListener = object : ValidationEditText.ValidationListener {
        override fun onValidationChanged(validationEditText: ValidationEditText, isBecomingValid: Boolean) {
            if (isActive) {
                refreshIfNeeded()
            }
        }
    }

    /**
     * Captured at construction so the enabled state can restore the original text and colors after
     * the error text.
     */
    private val defaultText: String = button?.text?.toString() ?: ""
    private val defaultTextColors: ColorStateList? = button?.textColors

    private var needsRefresh = false

    /**
     * Whether to override the button's text when refreshing the state
     */
    private var forceText = true

    var isActive = true
        private set

    /**
     * Must stay below the listener properties: Kotlin runs initializers in declaration order, so
     * moving it up would attach null listeners.
     */
    init {
        attachAllListeners()
    }

    constructor(context: Context, button: Button?) : this(context, button, ArrayList())

    fun refreshIfNeeded() {
        if (needsRefresh) {
            updateButton()
        }
    }

    /**
     * Update the button state based on the current state of all SplytEditTexts
     * @return true if the button is enabled, false otherwise
     */
    fun updateButton(): Boolean {
        val validateAfterFocus = false
        val isEnabled = allValid(validateAfterFocus)

        button?.let { theButton ->
            theButton.isEnabled = isEnabled

            // Colors change only if the button had colors at construction; the disabled state uses
            // white.
            defaultTextColors?.let {
                if (isEnabled) {
                    theButton.setTextColor(it)
                } else {
                    theButton.setTextColor(ContextCompat.getColor(context, android.R.color.white))
                }
            }

            if (forceText || isEnabled) {
                theButton.text = if (isEnabled) defaultText else StringHelper.getStringResource(context, "validation_generic")
            }

            // Set only when a button exists, so with a null button, focus and validation events
            // never trigger updates.
            needsRefresh = true
        }

        return isEnabled
    }

    /**
     * Add a SplytEditText to the button controller
     */
    fun addEditText(editText: ValidationEditText) {
        // Does not refresh the button; call updateButton afterwards to reflect the new field.
        editTextList.add(editText)
        attachListeners(editText)
    }

    /**
     * Check all active SplytEditTexts are valid.
     * I.e. they follow the validation rules you provided.
     * @return {@code true} if all SplytEditTexts are valid
     */
    private fun allValid(validateAfterFocus: Boolean)
            = editTextList.firstOrNull { editText -> !editText.validateAfterFocus(validateAfterFocus) } == null

    private fun attachAllListeners() {
        editTextList.forEach {
            attachListeners(it)
        }
    }

    @Suppress("DEPRECATION")
    private fun attachListeners(splytEditText: ValidationEditText) {
        // Replaces any focus or validation listener already on the field, so one field can report
        // to only one controller.
        splytEditText.onFocusChangeListener = focusListener
        splytEditText.validationUpdateListener = validationListener
    }
}
