/*
 * Thin entry points that forward to Logger: log and debug write at debug level, warn at warning,
 * and error at error level through Logger's reporting overload.
 */
package com.zalretro.passenger.util

/**
 * Application-level log calls, written through [Logger].
 */
object AppLog {

    fun log(message: String, vararg args: Any?) = Logger.log(message, *args)

    fun debug(message: String, vararg args: Any?) = Logger.debug(message, *args)

    fun warn(message: String, vararg args: Any?) = Logger.warn(message, *args)

    /**
     * Passes true and a null throwable, so the message is written at error level with no stack
     * trace.
     */
    fun error(message: String, vararg args: Any?) = Logger.log(true, message, null, *args)
}
