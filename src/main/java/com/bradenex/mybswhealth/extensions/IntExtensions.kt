/*
 * Converts minutes to milliseconds as Long, so 2 becomes 120000.
 */
package com.bradenex.mybswhealth.extensions

fun Int.minutesToMilliSeconds() : Long {
    return this.toLong() * 60 * 1000
}
