/*
 * Turns native traces and React-side timing events into BswTraceNetworkRequest bodies. Each
 * builder chooses an activity type and code, fills the user and app fields from BSWTracerManager,
 * and computes an effective duration that subtracts time spent backgrounded. Native traces carry
 * epoch millis, which are formatted here. React events arrive as timestamp strings, which are
 * parsed back to millis before the same duration routine runs. The duration result depends on the
 * background timestamps held in BSWTracerManager at call time.
 */
@file:JvmName("BswTraceNetworkRequestKt")

package com.bradenex.mybswhealth.logging.bswtracer

import com.bradenex.mybswhealth.extensions.formatToTimeString
import com.bradenex.mybswhealth.extensions.formatToYearMonthDateTimeFormat
import com.bradenex.mybswhealth.logging.ScreenNameMap
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.HttpUrl
import timber.log.Timber

fun getActivityCodeFromUrl(url: String): String {
    val httpUrl = HttpUrl.parse(url)
    return "MBHApp.${httpUrl?.pathSegments()?.last()}"
}

/**
 * Translates the raw name through ScreenNameMap before prefixing it. The debug log runs only when
 * a Timber tree is planted.
 */
fun getActivityCodeFromScreenName(activityName: String): String {
    var screenName = ScreenNameMap.getName(activityName)
    if (Timber.treeCount() > 0) Timber.d("activityname = $activityName, screenName = $screenName")
    return "MBHApp.$screenName"
}

/**
 * Builds an API trace timed on the React side, where the URL supplies both the code and the
 * details JSON. Both timestamps must match the pattern in buildEffectiveTimeFromReactString, or
 * parsing throws.
 */
fun buildReactBSWTraceNetworkRequest(url: String, startDateTime: String, endDateTime: String, param1: String): BswTraceNetworkRequest {
    return BswTraceNetworkRequest(
        installationId = BSWTracerManager.installationIdentifier,
        userName = BSWTracerManager.userName,
        applicationVersion = BSWTracerManager.applicationVersion,
        activityType = "Mobile_API",
        activityParam1 = param1,
        activityCode = getActivityCodeFromUrl(url),
        activityDetailsJson = Gson().toJson(BswUrl(url)),
        startDateTime = startDateTime,
        endDateTime = endDateTime,
        effectiveDuration = buildEffectiveTimeFromReactString(startDateTime, endDateTime)
    )
}

/**
 * Screen-view counterpart of the React API builder, with no details JSON or params.
 */
fun buildReactBSWTraceScreenRequest(screenName: String, startDateTime: String, endDateTime: String): BswTraceNetworkRequest {
    return BswTraceNetworkRequest(
        installationId = BSWTracerManager.installationIdentifier,
        userName = BSWTracerManager.userName,
        applicationVersion = BSWTracerManager.applicationVersion,
        activityType = "Mobile_UI",
        activityCode = getActivityCodeFromScreenName(screenName),
        startDateTime = startDateTime,
        endDateTime = endDateTime,
        effectiveDuration = buildEffectiveTimeFromReactString(startDateTime, endDateTime)
    )
}

/**
 * Records a tile tap under a fixed code, putting the tile title and its screen into the two free
 * params.
 */
fun buildReactBSWTraceReactTappedTileRequest(startDateTime: String, endDateTime: String,
                                             title: String, screenName_tile: String): BswTraceNetworkRequest {
    return BswTraceNetworkRequest(
        installationId = BSWTracerManager.installationIdentifier,
        userName = BSWTracerManager.userName,
        applicationVersion = BSWTracerManager.applicationVersion,
        activityType = "Mobile_UI",
        activityCode = "MBHApp.Tapped",
        activityParam1 = title,
        activityParam2 = screenName_tile,
        startDateTime = startDateTime,
        endDateTime = endDateTime,
        effectiveDuration = buildEffectiveTimeFromReactString(startDateTime, endDateTime)
    )
}

/**
 * The when sets the code, type and details for each trace kind. InfoTrace keeps all defaults
 * (MBHApp.common, Mobile_Trace, no details). Logout and Error keep Mobile_Trace but set their own
 * codes.
 */
fun buildBSWTraceNetworkRequest(trace: BSWTrace): BswTraceNetworkRequest {
    var activityCode = "MBHApp.common" // if not otherwise specified
    var activityDetailsJson:String? = null
    var activityType:String = "Mobile_Trace"
    when (trace.traceType) {
        is BSWTraceType.ApiCall -> {
            activityCode = getActivityCodeFromUrl(trace.traceType.url)
            activityDetailsJson = Gson().toJson(BswUrl(trace.traceType.url))
            activityType = "Mobile_API"
        }
        is BSWTraceType.ActivityScreenLoad  -> {
            activityCode = getActivityCodeFromScreenName(trace.traceType.screenName)
            activityType = "Mobile_UI"
        }
        is BSWTraceType.Login  -> {
            // Login maps the fixed key "Login" rather than a name carried by the trace.
            activityCode = "MBHApp.${ScreenNameMap.getName("Login")}"
            activityType = "Mobile_UI"
        }
        is BSWTraceType.Logout  -> {
            activityCode ="MBHApp.Logout"
        }
        is BSWTraceType.Error  -> {
            activityCode = "MBHApp.Error"
            activityDetailsJson = Gson().toJson(BswErrorMessage(trace.traceType.errorMessage))
        }
        is BSWTraceType.UIEvent -> {
            activityCode = "MBHApp.${trace.traceType.eventName}"
            activityType = "Mobile_UI"
        }
        is BSWTraceType.AppStart -> {
            activityCode = "MBHApp.AppStart"
            activityType = "Mobile_UI"
        }
        is BSWTraceType. InfoTrace -> {
            // nothing to map, use default "MBHApp.common"
        }
    }

    // trace.stop must be set before this builder runs, or the !! throws.
    val endDate = Date(trace.stop!!)
    return BswTraceNetworkRequest(
        installationId = BSWTracerManager.installationIdentifier,
        userName = BSWTracerManager.userName,
        activityParam1 = trace.param1,
        activityParam2 = trace.param2,
        applicationVersion = BSWTracerManager.applicationVersion,
        activityCode = activityCode,
        activityDetailsJson = activityDetailsJson,
        activityType = activityType,
        startDateTime = Date(trace.start).formatToYearMonthDateTimeFormat(),
        endDateTime = endDate.formatToYearMonthDateTimeFormat(),
        effectiveDuration = buildEffectiveTime(trace)
    )
}

/**
 * The trailing Z is matched as a literal, so both strings are read in the default time zone, and
 * only their difference is used. Any other shape of string throws ParseException.
 */
fun buildEffectiveTimeFromReactString(startDateTime: String, endDateTime: String): String? {
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
    val startDt : Date = format.parse(startDateTime)
    val endDt : Date = format.parse(endDateTime)

    return buildEffectiveTime(startDt.time, endDt.time)
}

/**
 * Native traces reuse the millisecond routine, and stop must already be non-null.
 */
fun buildEffectiveTime(trace: BSWTrace) : String? {
    val start = trace.start
    val end = trace.stop!!
    return buildEffectiveTime(start, end)
}

/**
 * Returns foreground seconds as a string, or null when no backgrounding is recorded or the overlap
 * cannot be measured.
 */
fun buildEffectiveTime(start : Long, stop: Long) : String?
{
    var backgroundEnd: Long
    var backgroundStart: Long
    var backgroundMillis: Long
    var durationMillis: Long
    var effectiveTime: Double
    if (BSWTracerManager.lastBackGroundedStart == null) {
        return null
    }
    else {
        backgroundStart = BSWTracerManager.lastBackGroundedStart!!
        // A background period that began before this trace started is ignored, and the result is
        // null rather than the full duration.
        if (backgroundStart < start) {
            // backgrounded in past but not during this trace; don't bother marking
            if (Timber.treeCount() > 0) Timber.d("buildEffectiveTime: Backgrounded in the past but not during this trace, don't mark")
            return null
        }

        if (Timber.treeCount() > 0) Timber.d("buildEffectiveTime" + "BSWTracerManager.lastBackGroundedEnd " + BSWTracerManager.lastBackGroundedEnd?.let { it.formatToTimeString() })
        // With no recorded background end, the current time closes the interval.
        backgroundEnd = if (BSWTracerManager.lastBackGroundedEnd != null)
            BSWTracerManager.lastBackGroundedEnd!!
            else System.currentTimeMillis()
        if (Timber.treeCount() > 0) Timber.d("buildEffective TimebackgroundEnd    " + backgroundEnd.formatToTimeString())
        if (Timber.treeCount() > 0) Timber.d("buildEffective TimebackgroundStart -" + backgroundStart.formatToTimeString())

        // The overlap runs from backgroundStart to the earlier of background end and stop.
        // Example: start 1000, stop 11000 and background 4000–7000 give 3000. A background
        // beginning after stop yields a nonpositive value and null.
        backgroundMillis = minOf(backgroundEnd, stop) - backgroundStart
        if (backgroundMillis <= 0) {
            val message = "buildEffectiveTime: Oops! Negative BackgroundMillis = ${backgroundMillis}"
            Timber.tag("BSWTracer").e("--Error:" + message)
            return null
        }
        durationMillis = stop - start
        durationMillis -= backgroundMillis
        // A background covering the rest of the trace, e.g. starting at start and ending after
        // stop, leaves zero and returns null.
        if (durationMillis <=0) {
            val message = "buildEffectiveTime: Oops! Negative durationMillis = $durationMillis"
            Timber.tag("BSWTracer").e("--Error:" + message)
            return null
        }
        // Dividing by a double keeps the milliseconds, e.g. 10000 − 3000 = 7000 ms gives "7.0" and
        // 7250 ms gives "7.25".
        effectiveTime = durationMillis / 1_000.0
        if (Timber.treeCount() > 0) Timber.d("buildEffectiveTime: effectiveTime=$effectiveTime (BackgroundedTime in Millis: ${backgroundMillis.toString()})")

        return effectiveTime.toString()
    }
}
