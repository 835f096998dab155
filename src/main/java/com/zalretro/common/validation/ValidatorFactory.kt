/*
 * Chooses a validator for an edit text from its input type: email fields get an email check,
 * password fields a minimum length from an integer resource, and all other fields a non-empty
 * check.
 */
package com.zalretro.common.validation

import android.content.Context
import android.text.InputType
import android.widget.EditText
import com.zalretro.common.ResourceIds

/**
 * Simple factory class to generate validators for editTexts
 */
object ValidatorFactory {
    fun createFor(editText: EditText): Validator {
        // Keeping only the variation bits stops class flags such as TYPE_CLASS_TEXT from spoiling
        // the comparisons below.
        val editTextMask = editText.inputType and (InputType.TYPE_MASK_VARIATION)
        return when {
            editTextMask == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS -> EmailValidator()
            (editTextMask and InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD -> createPasswordValidator(editText.context)
            else -> Validator()
        }
    }

    /**
     * The minimum is read from resources on each call.
     */
    fun createPasswordValidator(context: Context): MinLengthValidator
            = MinLengthValidator(context.resources.getInteger(ResourceIds.integer.min_length_password))
}
