/*
 * Holds an Epic push payload for Gson; each SerializedName maps a JSON key onto a property, such
 * as alert onto body, and absent fields fall back to empty or zero defaults.
 */
package com.bradenex.mybswhealth.pushnotifications

import com.google.gson.annotations.SerializedName

data class EpicNotificationPayload(
    @SerializedName("alert")
    val body: String = "",
    @SerializedName("customerID")
    val customerId: String = "",
    @SerializedName("ticklerType")
    val ticklerType: Int = 0,
    @SerializedName("messageTitle")
    val title: String = "",
    @SerializedName("notificationID")
    val notificationId: String = "",
)
