package com.bradenex.mybswhealth.api.evisit

import com.google.gson.annotations.SerializedName

/**
 * Whether a proxy subject may book a same-day video visit.
 */
data class SameDayVideoInfo(
    @SerializedName("IsSameDayVideoEligible")
    val isSameDayVideoEligible: Boolean = false
)
