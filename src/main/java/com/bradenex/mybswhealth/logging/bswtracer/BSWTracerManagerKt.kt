/*
 * Extensions that let a BSWTrace send itself through BSWTracerManager or stamp its stop in UTC
 * milliseconds.
 */
@file:JvmName("BSWTracerManagerKt")

package com.bradenex.mybswhealth.logging.bswtracer

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

fun BSWTrace.send() {
    BSWTracerManager.sendNetworkTrace(this)
}

fun BSWTrace.markEnd() {
    this.stop = DateTime.now(DateTimeZone.UTC).millis
}
