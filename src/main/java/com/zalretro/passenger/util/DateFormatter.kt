/*
 * Holds shared SimpleDateFormat instances, one per display pattern, which helpers such as
 * DateFormatting reuse instead of building their own. Each one comes from createFormat, which
 * reads the device's default locale and time zone when the formatter is created: at first use of
 * the object for the eager ones, and at first access for the lazy ones. Because the instances are
 * shared, a time zone that one caller sets stays in place for every later caller.
 */
package com.zalretro.passenger.util

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object DateFormatter {

    // Helper function to create a SimpleDateFormat with the default timezone
    private fun createFormat(pattern: String, locale: Locale = Locale.getDefault()): SimpleDateFormat {
        val format = SimpleDateFormat(pattern, locale)
        format.timeZone = TimeZone.getDefault()
        return format
    }

    // Helper function to set UTC timezone
    private fun SimpleDateFormat.toUtc(): SimpleDateFormat {
        // Runs after createFormat, so the default zone is replaced; the ISO pattern writes a
        // literal Z, which only holds true because of this.
        this.timeZone = TimeZone.getTimeZone("UTC")
        return this
    }

    val dayOfWeek: SimpleDateFormat = createFormat("EEEE")
    val date: SimpleDateFormat = createFormat("d MMMM yyyy")
    val time: SimpleDateFormat = createFormat("HH:mm")
    val timeWithMillis: SimpleDateFormat = createFormat("HH:mm:ss.SSS", Locale.ENGLISH)
    private val year: SimpleDateFormat = createFormat("yyyy")
    private val shortMonth: SimpleDateFormat = createFormat("MMM")
    private val month: SimpleDateFormat = createFormat("MMMM")
    val monthYear: SimpleDateFormat = createFormat("MM/yy")
    val shortDate: SimpleDateFormat = createFormat("dd.MM.yy")
    
    // ISO 8601 format - UTC timezone
    val iso8601: SimpleDateFormat by lazy(mode = LazyThreadSafetyMode.NONE) {
        createFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").toUtc()
    }

    // Future ride booking formats
    val futureRideFull: SimpleDateFormat by lazy(mode = LazyThreadSafetyMode.NONE) {
        createFormat("E, MMM dd | HH:mm")
    }
    val futureRideDate: SimpleDateFormat by lazy(mode = LazyThreadSafetyMode.NONE) {
        createFormat("E, MMM dd")
    }
    val futureRideTime: SimpleDateFormat by lazy(mode = LazyThreadSafetyMode.NONE) {
        // Copies the HH:mm pattern of time into a separate instance, so zone changes made on time
        // don't carry over.
        createFormat(time.toPattern())
    }
}
