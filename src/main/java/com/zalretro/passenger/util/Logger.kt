/*
 * Formats messages printf-style and prints them to the Android log under a single tag. Every
 * public method ends in write, which picks off a trailing Throwable from the arguments, formats
 * the rest into the message and appends the stack trace. The overloads differ only in priority:
 * the report or condition flag chooses error over warning or debug. instance, holder and logHolder
 * all return this same object.
 */
package com.zalretro.passenger.util

import android.util.Log

/**
 * The app's logger: printf-style messages to the Android log. A trailing [Throwable] argument
 * is logged as the exception; the boolean first argument marks messages worth reporting.
 */
object Logger {
    private const val TAG = "Splyt"

    val instance: Logger
        get() = this

    val holder: Logger
        get() = this

    val logHolder: Logger
        get() = this

    @JvmStatic
    fun d(message: String, vararg args: Any?) = write(Log.DEBUG, message, args)

    /**
     * The throwable is wrapped in an array even when null; the formatter then gets one null
     * argument, which it ignores unless the message has a format specifier.
     */
    @JvmStatic
    fun e(message: String, throwable: Throwable? = null) = write(Log.ERROR, message, arrayOf(throwable))

    fun debug(message: String, vararg args: Any?) = write(Log.DEBUG, message, args)

    fun info(message: String, vararg args: Any?) = write(Log.INFO, message, args)

    fun warn(message: String, vararg args: Any?) = write(Log.WARN, message, args)

    fun error(message: String, throwable: Throwable? = null) = write(Log.ERROR, message, arrayOf(throwable))

    fun errorIf(condition: Boolean, message: String, throwable: Throwable?, vararg args: Any?) {
        // Puts the throwable last so that write can separate it from the format arguments.
        write(if (condition) Log.ERROR else Log.DEBUG, message, arrayOf(*args, throwable))
    }

    fun log(message: String, vararg args: Any?) = write(Log.DEBUG, message, args)

    fun log(report: Boolean, message: String, throwable: Throwable?, vararg args: Any?) {
        // With report true the message is written at error level, otherwise at warning level.
        write(if (report) Log.ERROR else Log.WARN, message, arrayOf(*args, throwable))
    }

    fun logFormat(format: String, vararg args: Any?) = write(Log.DEBUG, format, args)

    fun logError(message: String, throwable: Throwable?) = write(Log.ERROR, message, arrayOf(throwable))

    fun logError(report: Boolean, message: String, throwable: Throwable?) = log(report, message, throwable)

    private fun write(priority: Int, message: String, args: Array<out Any?>) {
        // Only the last argument is checked: log("Unable to store %s", name, e) formats "Unable to
        // store " plus name and prints e's stack trace below it.
        val throwable = args.lastOrNull() as? Throwable
        val formatArgs = if (throwable != null) args.copyOf(args.size - 1) else args
        // Skips formatting when there are no arguments, so a lone % in a plain message does no
        // harm.
        val text = if (formatArgs.isEmpty()) message else try {
            String.format(message, *formatArgs)
        } catch (e: java.util.IllegalFormatException) {
            // A message whose specifiers do not fit the arguments is printed as it stands,
            // followed by the arguments in brackets, rather than being lost.
            message + " " + formatArgs.contentToString()
        }
        Log.println(priority, TAG, if (throwable != null) text + "\n" + Log.getStackTraceString(throwable) else text)
    }
}
