/*
 * Holds a login error's domain, numeric code and description, with empty or zero defaults.
 */
package com.bradenex.mybswhealth.reactnative

data class MyChartLoginError(val domain: String="",
                             val code: Int = 0,
                             val description: String = "")
