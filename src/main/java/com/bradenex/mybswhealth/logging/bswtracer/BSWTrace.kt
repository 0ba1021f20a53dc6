/*
 * Holds one timed trace record, whose stop time may be set later.
 */
package com.bradenex.mybswhealth.logging.bswtracer

data class BSWTrace(
    val traceType: BSWTraceType,
    val start: Long,
    var stop: Long? = null,
    private var throwable: Throwable? = null,
    val param1: String? = null,
    val param2: String? = null
) {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it.
     */
    var hasBeenSent: Boolean = false
}
