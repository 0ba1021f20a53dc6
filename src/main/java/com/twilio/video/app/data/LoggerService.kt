/*
 * Builds analytics log requests and sends them to a configured URL. init stores the user, session,
 * app and room values in the singleton's fields. Each logging method calls createRequest, which
 * copies those values and a GMT timestamp into a new BSWAnalyticsRequest. The method then fills in
 * the message, activity type and prefixed activity code, and hands the request and URL to
 * LogAnalyticsAsync. error and info send only when logsEnabled is set, and logStatsReport only
 * when isStatsEnabled is set.
 */
package com.twilio.video.app.data

import android.content.Context
import android.os.AsyncTask
import com.twilio.video.app.R
import com.twilio.video.app.model.BSWAnalyticsRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object LoggerService {
    /**
     * Each lateinit field is assigned only in init, and reading one beforehand throws
     * UninitializedPropertyAccessException, which createRequest would do.
     */
    private lateinit var context: Context
    private lateinit var logsApiUrl: String
    private lateinit var logsUsername: String
    private lateinit var logsCorrelationId: String
    private lateinit var logsSessionId: String
    private lateinit var logsPlatformVerion: String
    private lateinit var logsClientId: String
    private lateinit var logsApplicationVerion: String
    private lateinit var logsApplicationName: String
    /**
     * Defaults to false, so error and info send nothing until init sets it.
     */
    private var logsEnabled: Boolean = false
    private lateinit var roomName: String
    private lateinit var logsInstallationIdentifier: String
    private lateinit var logsActivityCode: String
    /**
     * Gates only logStatsReport, separately from logsEnabled.
     */
    private var isStatsEnabled: Boolean = false

    /**
     * Values written into activityType; error and the two-argument info always use the trace type.
     */
    const val BSW_ACTIVITY_TYPE_TRACE = "Mobile_Trace"
    const val BSW_ACTIVITY_TYPE_UI = "Mobile_UI"

    @JvmStatic
    fun init(
        context: Context,
        logsUsername: String,
        logsCorrelationId: String,
        logsSessionId: String,
        logsPlatformVerion: String,
        logsClientId: String,
        logsApplicationVerion: String,
        logsApplicationName: String,
        logsEnabled: Boolean,
        logsApiUrl: String,
        roomName: String,
        logsInstallationIdentifier: String,
        logsActivityCode:String,
        isStatsEnabled: Boolean
    ) {
        // A later call overwrites every stored value, so the latest init applies to all following
        // requests.
        this.context = context
        this.logsApiUrl = logsApiUrl
        this.logsUsername = logsUsername
        this.logsCorrelationId = logsCorrelationId
        this.logsSessionId =logsSessionId
        this.logsPlatformVerion = logsPlatformVerion
        this.logsClientId = logsClientId
        this.logsApplicationVerion = logsApplicationVerion
        this.logsApplicationName = logsApplicationName
        this.logsEnabled = logsEnabled
        this.roomName = roomName
        this.logsInstallationIdentifier = logsInstallationIdentifier
        this.logsActivityCode = logsActivityCode
        this.isStatsEnabled = isStatsEnabled
    }

    @JvmStatic
    fun error(
        message: String?,
        activityCode: String
    ) {
        // createRequest runs before the logsEnabled check, so init must have been called even when
        // logging is off.
        val request = createRequest()

        if (logsEnabled) {
            request.activityParam2 = message
            request.activityType = BSW_ACTIVITY_TYPE_TRACE
            // The configured prefix and the code are joined with a dot: prefix App and code Join
            // give App.Join.
            request.activityCode = "$logsActivityCode.$activityCode"
            LogAnalyticsAsync(request).execute(logsApiUrl)
        }
    }

    @JvmStatic
    fun info(
        message: String?,
        activityCode: String?
    ) {
        val request = createRequest()

        if (logsEnabled) {
            request.activityParam2 = message
            request.activityType = BSW_ACTIVITY_TYPE_TRACE
            // The string template renders a null activityCode as null, giving App.null for prefix
            // App.
            request.activityCode = "$logsActivityCode.$activityCode"
            LogAnalyticsAsync(request).execute(logsApiUrl)
        }
    }

    @JvmStatic
    fun info(
        message: String?,
        activityType: String,
        activityCode: String
    ) {
        val request = createRequest()

        if (logsEnabled) {
            request.activityParam2 = message
            // Unlike the two-argument overload, the caller chooses the activity type.
            request.activityType = activityType
            request.activityCode = "$logsActivityCode.$activityCode"
            LogAnalyticsAsync(request).execute(logsApiUrl)
        }
    }

    @JvmStatic
    fun info(
        message: String?,
        activityType: String,
        activityDetailsJson: String,
        activityCode: String
    ) {
        // Here the request is built only after the check, so a disabled logger skips the
        // formatting work.
        if (logsEnabled) {
            val request = createRequest()
            request.activityParam2 = message
            request.activityType = activityType
            request.activityDetailsJson = activityDetailsJson
            request.activityCode = "$logsActivityCode.$activityCode"

            LogAnalyticsAsync(request).execute(logsApiUrl)
        }
    }

    @JvmStatic
    fun logStatsReport(
        message: String?,
        activityType: String,
        activityDetailsJson: String?,
        activityCode: String
    ) {
        // Because stats use their own flag, they can be sent while other logging is off, and the
        // reverse.
        if (isStatsEnabled) {
            val request = createRequest()

            request.activityParam2 = message
            request.activityType = activityType
            request.activityDetailsJson = activityDetailsJson
            request.activityCode = "$logsActivityCode.$activityCode"

            LogAnalyticsAsync(request).execute(logsApiUrl)
        }
    }

    fun createRequest(): BSWAnalyticsRequest {
        val request = BSWAnalyticsRequest()
        var dateFormat: SimpleDateFormat
        val time = System.currentTimeMillis()
        // A new SimpleDateFormat per call means no instance of that non-thread-safe class is
        // shared between callers, and GMT makes the stamp independent of the device time zone.
        dateFormat = SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("GMT")
        val gmtTime = dateFormat.format(Date(time))

        request.platform = context.getString(R.string.android)
        request.userName = logsUsername
        request.correlationID = logsCorrelationId
        request.sessionID = logsSessionId
        request.platformVersion = logsPlatformVerion
        request.clientId = logsClientId
        request.applicationVersion = logsApplicationVerion
        request.applicationName = logsApplicationName
        // Start and end get the same instant, so each entry records a point in time rather than a
        // duration.
        request.activityStart = gmtTime
        request.activityEnd = gmtTime
        // The room name goes in activityParam1, while callers put their message in activityParam2.
        request.activityParam1 = roomName
        request.installationIdentifier = logsInstallationIdentifier

        return request
    }

}
