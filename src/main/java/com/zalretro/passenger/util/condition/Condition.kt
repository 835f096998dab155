/*
 * Yes/no check whose default isSatisfied answers true until overridden.
 */
package com.zalretro.passenger.util.condition

interface Condition {
    fun isSatisfied(): Boolean = true
}
