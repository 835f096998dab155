package com.zalretro.common.validation.button

import android.widget.TextView
import com.zalretro.common.validation.MinLengthValidator

/**
 * Use for any text field, check that its value matches another text field's value
 */
open class TextMatchValidator(minLength: Int, private val target: TextView?) : MinLengthValidator(minLength) {
    override fun isValid(s: String?): Boolean {
        val targetStr = target?.text?.toString()
        // Fails when target or its text is null. Otherwise it needs an exact match with the target
        // text as well as the minimum length.
        return targetStr != null && targetStr == s && super.isValid(s)
    }
}
