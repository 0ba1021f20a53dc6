/*
 * Wraps a URL so Gson serializes it as a one-field JSON object.
 */
package com.bradenex.mybswhealth.logging.bswtracer

data class BswUrl(
    val url: String
)
