/*
 * Open base validator that accepts any non-null, non-empty string; subclasses override isValid.
 */
package com.zalretro.common.validation

open class Validator {
    open fun isValid(s: String?): Boolean {
        return s != null && s.isNotEmpty()
    }
}
