/*
 * Accepts non-null input of at least 15 characters; null or shorter input fails.
 */
package com.zalretro.common.validation

class MinLength15Validator : Validator() {
    override fun isValid(s: String?): Boolean {
        return s != null && s.length >= 15
    }
}
