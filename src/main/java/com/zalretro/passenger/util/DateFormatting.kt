/*
 * Formats dates for display through the shared DateFormatter instances. formatDay, formatDate and
 * formatTime first set the given zone on the shared formatter, where it stays for later users; the
 * other two format in whatever zone their formatter already holds.
 */
package com.zalretro.passenger.util

import java.util.Date
import java.util.TimeZone

object DateFormatting {

    fun formatDay(date: Date, timeZone: TimeZone = TimeZone.getDefault()): String {
        return DateFormatter.dayOfWeek.apply { this.timeZone = timeZone }.format(date)
    }

    fun formatExpireDate(date: Date): String {
        return DateFormatter.monthYear.format(date)
    }

    fun formatDate(date: Date, timeZone: TimeZone = TimeZone.getDefault()): String {
        return DateFormatter.date.apply { this.timeZone = timeZone }.format(date)
    }

    fun formatTime(date: Date, timeZone: TimeZone? = TimeZone.getDefault()): String {
        return DateFormatter.time.apply { this.timeZone = timeZone }.format(date)
    }

    fun formatPromoCodeExpireDate(date: Date): String {
        return DateFormatter.shortDate.format(date)
    }
}
