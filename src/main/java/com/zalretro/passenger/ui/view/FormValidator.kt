package com.zalretro.passenger.ui.view

import android.content.Context
import android.view.View
import android.widget.Button
import com.zalretro.common.view.edittext.ValidationEditText

/**
 * The [editTextList] that need to be valid to enable the [button]
 */
class FormValidator(private val context: Context, private val button: Button, private val editTextList: MutableList<ValidationEditText>) {

    constructor(context: Context, button: Button) : this(context, button, mutableListOf())

    private var submitted: Boolean = false

    /**
     * Checks nothing until validate() has run once, so untouched fields show no errors before the
     * first submit.
     */
    private val focusListener = View.OnFocusChangeListener { _, hasFocus: Boolean ->
        if (!hasFocus && this.submitted) {
            // Re-set error
            this.validate()
        }
    }

    /**
     * This must stay below focusListener; init blocks and property initializers run in order, so
     * the listener is already set here.
     */
    init {
        // Add listener to all edit texts
        this.attachListeners()
    }

    /**
     * Evaluate and update error message if any (only if a [validate] was done once)
     */
    fun revalidate() {
        if (this.submitted) {
            this.validate()
        }
    }

    fun validate(): Boolean {
        var valid = true

        for (editText: ValidationEditText in this.editTextList) {
            // `and` does not short-circuit, so every field is validated and shows its error even
            // after an earlier one fails.
            valid = valid and editText.validateAfterFocus(false)
        }

        // Enable state
        this.button.isEnabled = valid

        // Flag state
        this.submitted = true

        return valid
    }

    /**
     * Add new fields to the [editTextList] validation list
     */
    fun addFields(vararg fields: ValidationEditText) {
        // Duplicates are not checked; a field already in the list is added again.
        this.editTextList.addAll(fields)

        for (field in fields) {
            this.attachFocusListener(field)
        }
    }

    fun removeField(form: ValidationEditText) {
        // The listener is detached only if the field was in the list.
        if (this.editTextList.remove(form)) {
            form.removeOnFocusChangeListener(this.focusListener)
        }
    }

    fun hasField(form: ValidationEditText): Boolean {
        return this.editTextList.contains(form)
    }

    private fun attachListeners() {
        for (editText: ValidationEditText in this.editTextList) {
            this.attachFocusListener(editText)
        }
    }

    private fun attachFocusListener(editText: ValidationEditText) {
        // Replaces any focus listener the field already had, because this is an assignment and not
        // an addition.
        editText.onFocusChangeListener = this.focusListener
    }
}
