/*
 * Date formatting helpers built on SimpleDateFormat with the default locale; a blank pattern
 * yields an empty string.
 */
package com.bradenex.mybswhealth.extensions

import java.text.SimpleDateFormat
import java.util.Date

fun Date.format(formatString: String) : String {
    if (formatString.isBlank()) return ""
    return SimpleDateFormat(formatString).format(this)
}

fun Long.formatToTimeString(): String {
    return Date(this).format("HH:mm:ss.SSS")
}

fun Date.formatToYearMonthDateTimeFormat(): String {
    return this.format("yyyy-MM-dd HH:mm:ss.SSS")
}
