/*
 * Base for models whose string id comes from subclasses; hasID is false for a null or empty id.
 */
package com.zalretro.common.model

abstract class Identifiable {
    abstract fun getId(): String?
    abstract fun setId(id: String?)

    fun hasID(): Boolean =
        !getId().isNullOrEmpty()
}
