/*
 * Holds one process-wide flag, false until some code sets it.
 */
package com.bradenex.mybswhealth

object MyBswManager {
    var hasDoneVideoVisit: Boolean = false
}
