/*
 * Gson-mapped holder for a list of untyped screens, empty by default.
 */
package com.bradenex.mybswhealth.configuration

import com.google.gson.annotations.SerializedName

data class ScreenMapResponse (
    @SerializedName("screens")
    private val screens: List<Any> = emptyList()
)
