/*
 * Defines the JSON body posted to the tracing endpoint, and Gson writes each property under its
 * SerializedName key. Defaults fill the client, application and platform fields. They also read
 * the correlation id, session id and device name each time an instance is built, so the builders
 * pass only the user, app version and activity-specific values.
 */
package com.bradenex.mybswhealth.logging.bswtracer

import android.os.Build
import com.bradenex.mybswhealth.ApiRequestInfo
import com.google.gson.annotations.SerializedName

/**
 * Start and end are held as already formatted strings. When parsing, the alternate keys let Gson
 * accept either name, while writing always uses the primary name. EffectiveDuration defaults to
 * null.
 */
data class BswTraceNetworkRequest(
    @SerializedName("ClientId")
    val clientId: String = "MyBSWHealth.Mobile",
    @SerializedName("InstallationIdentifier")
    val installationId: String? = "",
    @SerializedName("CorrelationId")
    val correlationId: String? = ApiRequestInfo.correlationId,
    @SerializedName("SessionId")
    val sessionId: String? = ApiRequestInfo.sessionId,
    @SerializedName("UserName")
    val userName: String? = null,
    @SerializedName("ApplicationName")
    val applicationName: String = "MyBSWHealth",
    @SerializedName("ApplicationVersion")
    val applicationVersion: String = "",
    @SerializedName("Platform")
    val platform: String = "Android",
    @SerializedName("PlatformVersion")
    val platformVersion: String = BSWTracerManager.deviceName + " v" + Build.VERSION.RELEASE,
    @SerializedName("ActivityType")
    val activityType: String = "",
    @SerializedName("ActivityParam1")
    val activityParam1: String? = null,
    @SerializedName("ActivityParam2")
    val activityParam2: String? = null,
    @SerializedName("ActivityCode")
    val activityCode: String = "",
    @SerializedName("ActivityDetailsJson")
    val activityDetailsJson: String? = null,
    @SerializedName("ActivityStart", alternate = ["ActivityStartDtm"])
    val startDateTime: String = "",
    @SerializedName("ActivityEnd", alternate = ["ActivityEndDtm"])
    val endDateTime: String = "",
    @SerializedName("EffectiveDuration")
    val effectiveDuration: String? = null
)
