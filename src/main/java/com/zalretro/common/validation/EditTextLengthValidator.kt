/*
 * Checks input length against a minimum length and required flag that the delegate supplies per
 * edit text, asked again on every call.
 */
package com.zalretro.common.validation

import com.zalretro.common.view.edittext.SplytEditText

class EditTextLengthValidator(private val editText: SplytEditText, private val delegate: EditTextRules) : Validator() {
    override fun isValid(s: String?): Boolean {
        val minLength = delegate.getMinLength(editText)
        val isRequired = delegate.isRequired(editText)
        // Null fails; an optional field passes only at exactly minLength (with 3, "abc" passes,
        // "abcd" fails); Int.MAX_VALUE accepts any non-null text.
        return s != null
                && (isRequired && s.length >= minLength || s.length == minLength || minLength == Int.MAX_VALUE)
    }

    /**
     * The SplytEditText rules this validator follows
     */
    interface EditTextRules {
        fun getMinLength(splytEditText: SplytEditText): Int
        fun isRequired(splytEditText: SplytEditText): Boolean
    }
}
