/*
 * Accepts input only when it fully matches Android's email address pattern.
 */
package com.zalretro.common.validation

import android.util.Patterns

class EmailValidator : Validator() {
    override fun isValid(s: String?): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(s).matches()
    }
}
