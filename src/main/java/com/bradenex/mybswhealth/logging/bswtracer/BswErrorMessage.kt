/*
 * Data class wrapping one error message string, private to the instance.
 */
package com.bradenex.mybswhealth.logging.bswtracer

data class BswErrorMessage(private val errorMessage: String )
