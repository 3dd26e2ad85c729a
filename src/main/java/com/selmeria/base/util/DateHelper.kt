/*
 * Converts date text from one pattern to another and formats epoch milliseconds, both in the
 * device's default locale.
 */
package com.selmeria.base.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object DateHelper {

    /**
     * Reformats a date text from one pattern to another; a missing or unparseable date gives "".
     */
    @JvmStatic
    fun formatDate(date: String?, fromPattern: String, toPattern: String): String {
        if (date.isNullOrBlank()) {
            return ""
        }
        return try {
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over. A null parse result also yields "".
            val parsed = SimpleDateFormat(fromPattern, Locale.getDefault()).apply { isLenient = false }.parse(date) ?: return ""
            SimpleDateFormat(toPattern, Locale.getDefault()).format(parsed)
        } catch (e: ParseException) {
            ""
        }
    }

    @JvmStatic
    fun formatDate(pattern: String, millis: Long): String {
        // millis counts from the epoch and is rendered in the default time zone.
        return SimpleDateFormat(pattern, Locale.getDefault()).format(millis)
    }
}
