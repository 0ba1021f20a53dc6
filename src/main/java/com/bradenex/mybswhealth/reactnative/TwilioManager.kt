/*
 * A React Native bridge module that opens the Twilio video room screen and reports whether that
 * screen is up. startVideo copies JavaScript-supplied call details, Twilio settings and analytics
 * settings into Intent extras. It then launches RoomActivity for a result and starts LimboTimer.
 * isTwilioScreen does not look at the activity stack; it reports true only while LimboTimer holds
 * a timer, so it depends on startVideo having started one. getName supplies the name under which
 * JavaScript finds these methods.
 */
package com.bradenex.mybswhealth.reactnative

import android.content.Intent
import android.os.Build
import com.bradenex.mybswhealth.AppSettings
import com.bradenex.mybswhealth.logging.bswtracer.BSWTracerManager
import com.bradenex.mybswhealth.timeout.LimboTimer
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.twilio.video.app.ui.room.RoomActivity

class TwilioManager(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    @ReactMethod //Resolves promise with whether the Twilio screen is presented
    fun isTwilioScreen(promise: Promise) {
        // Presence is inferred only from LimboTimer having a timer.
        val isPresent = LimboTimer.getTimer() != null
        promise.resolve(isPresent)
    }

    /**
     * Exposed to JavaScript with no promise, so the caller gets no success or failure result. A
     * null twilioSettings or bswAnalyticsSetting just skips the extras drawn from that map.
     */
    @ReactMethod
    fun startVideo(patientName: String,
                   jwtToken: String,
                   roomName: String,
                   surveyUrl: String,
                   surveyId: String,
                   surveyQuestionId: String,
                   twilioSettings: ReadableMap?,
                   bswAnalyticsSetting: ReadableMap?,
                   ) {

        // Nothing is launched when there is no current activity, so this must be called while an
        // activity is in the foreground.
        val activity = currentActivity ?: return
        // The six call fields are always added exactly as passed, whatever the settings maps
        // contain.
        val intent = Intent(activity, RoomActivity::class.java)
        intent.putExtra("User_name", patientName)
        intent.putExtra("token", jwtToken)
        intent.putExtra("room", roomName)
        intent.putExtra("surveyUrl", surveyUrl)
        intent.putExtra("surveyId", surveyId)
        intent.putExtra("surveyQuestionId", surveyQuestionId)

        // These start as null and, apart from enableLogging, are filled only inside the analytics
        // branch below.
        var apiUrl: String? = null
        var correlationId: String? = null
        var sessionId: String? = null
        var applicationVersion: String? = null
        var platformVersion: String? = null
        var clientId: String? = null
        var applicationName: String? = null
        var installationId: String? = null
        var activityCode: String? = null
        var enableLogging: Boolean? = null

        val rnAnalytics = bswAnalyticsSetting?.toHashMap()
        // apiUrl decides later whether any analytics extras are sent. A null map or a missing
        // "aaUrl" key leaves it null.
        apiUrl = rnAnalytics?.get("aaUrl")?.toString()

        // pass the Twilio settings on to the room screen
        val rnSettings = twilioSettings?.toHashMap()
        // When twilioSettings is null, none of the pref_, limbo_ or content-mode extras in this
        // block are set.
        if (rnSettings != null) {
            intent.putExtra("pref_environment", rnSettings["environment"]?.toString())
            intent.putExtra("pref_video_codecs",rnSettings["videoCodec"]?.toString())
            // String.toBoolean() is true only for "true" in any letter case, so "yes" or "1"
            // becomes false. A missing key gives null.
            intent.putExtra("pref_enable_insights", rnSettings["areInsightsEnabled"]?.toString()?.toBoolean())
            intent.putExtra("pref_topology", rnSettings["topology"]?.toString())
            intent.putExtra("pref_bandwidth_profile_dominant_speaker_priority", rnSettings["dominantSpeakerPriority"]?.toString())
            intent.putExtra("pref_bandwidth_profile_track_switch_off_mode", rnSettings["trackSwitchOffMode"]?.toString())
            intent.putExtra("pref_bandwidth_profile_low_track_priority_dimensions", rnSettings["lowRenderDimensions"]?.toString())
            intent.putExtra("pref_bandwidth_profile_standard_track_priority_dimensions", rnSettings["standardRenderDimensions"]?.toString())
            intent.putExtra("pref_bandwidth_profile_high_track_priority_dimensions", rnSettings["highRenderDimensions"]?.toString())
            intent.putExtra("pref_bandwidth_profile_mode", rnSettings["bandwidthProfileMode"]?.toString())
            intent.putExtra("pref_enable_network_quality_level", rnSettings["networkQualityLevelEnabled"]?.toString()?.toBoolean())
            intent.putExtra("pref_enable_participant_connect_disconnect_sound", rnSettings["participantSoundEnabled"]?.toString()?.toBoolean())
            intent.putExtra("pref_enable_stats", rnSettings["statsEnabled"]?.toString()?.toBoolean())
            intent.putExtra("hideNetworkIndicator", rnSettings["hideNetworkIndicator"]?.toString()?.toBoolean())
            intent.putExtra("limbo_logs_core_sdk_level", rnSettings["coreSDKLogLevel"]?.toString())
            intent.putExtra("limbo_logs_platform_sdk_level", rnSettings["platformSDKLogLevel"]?.toString())
            intent.putExtra("limbo_logs_signaling_sdk_level", rnSettings["signalingSDKLogLevel"]?.toString())
            intent.putExtra("limbo_logs_webrtc_sdk_level", rnSettings["webRTCSDKLogLevel"]?.toString())
            intent.putExtra("limbo_developer_tools_text", rnSettings["developerTool"]?.toString())
            intent.putExtra("pref_vp8_simulcast", rnSettings["vp8Simulcast"]?.toString()?.toBoolean())
            intent.putExtra("mediaRegion", rnSettings["mediaRegion"]?.toString())
            intent.putExtra("pref_enable_dominant_speaker", rnSettings["dominantSpeakerEnabled"]?.toString()?.toBoolean())

            val bottomPanelHideTime = rnSettings["bottomPanelHideTimeInSeconds"]?.toString()?.takeIf {
                it.isNotEmpty()
            }?.toDouble()?.toInt()
            // The extra is added only when a number was parsed, so an absent or empty value leaves
            // the key out of the Intent entirely.
            bottomPanelHideTime?.let { intent.putExtra("limbo_bottom_panel_hide_time_in_seconds", it) }

            val maxVideoTracksValue = rnSettings["maxTracks"]?.toString()?.takeIf {
                it.isNotEmpty()
            }?.toDouble()?.toInt()
            maxVideoTracksValue?.let { intent.putExtra("pref_bandwidth_profile_max_video_tracks", it) }

            val maxSubscriptionBitrateValue = rnSettings["maxSubscriptionBitrate"]?.toString()?.takeIf {
                it.isNotEmpty()
            }?.toDouble()?.toInt()
            maxSubscriptionBitrateValue?.let { intent.putExtra("pref_bandwidth_profile_max_subscription_bitrate", it) }

            val videoCaptureResolution = rnSettings["videoCaptureResolution"]?.toString()?.takeIf {
                it.isNotEmpty()
            }?.toDouble()?.toInt()
            videoCaptureResolution?.let { intent.putExtra("pref_video_capture_resolution", it) }

            val frameRate = rnSettings["frameRate"]?.toString()?.takeIf {
                it.isNotEmpty()
            }?.toDouble()?.toInt()
            frameRate?.let { intent.putExtra("frame_rate", it) }

            intent.putExtra("mainParticipantContentMode", rnSettings["mainParticipantContentMode"]?.toString())
            intent.putExtra("participantThumbViewContentMode", rnSettings["participantThumbViewContentMode"]?.toString())
        }

        // The logging flag is sent even when no analytics URL is given. It is null when the
        // analytics map is null.
        enableLogging = rnAnalytics?.get("loggingEnabled")?.toString()?.toBoolean()
        intent.putExtra("limbo_logs_enabled", enableLogging)
        // The correlation, session, client and device details are sent only when "aaUrl" is
        // present and non-empty.
        if (apiUrl != null && apiUrl.isNotEmpty()) {
            correlationId = rnAnalytics?.get("correlationId")?.toString()
            sessionId = rnAnalytics?.get("sessionId")?.toString()
            applicationVersion = rnAnalytics?.get("applicationVersion")?.toString()
            // Built from the tracer's device name and the Android release. For example, "Pixel 7"
            // and release "14" give "Pixel 7 v14".
            platformVersion = BSWTracerManager.deviceName + " v" + Build.VERSION.RELEASE
            clientId = rnAnalytics?.get("clientId")?.toString()
            applicationName = rnAnalytics?.get("applicationName")?.toString()
            // Comes from AppSettings on the device, not from the JavaScript map.
            installationId = AppSettings.getInstallationId()
            activityCode = rnAnalytics?.get("activityCode")?.toString()
            intent.putExtra("limbo_logs_api_url", apiUrl)
            intent.putExtra("limbo_logs_correlation_id", correlationId)
            intent.putExtra("limbo_logs_session_id", sessionId)
            intent.putExtra("limbo_logs_application_version", applicationVersion)
            // The patient name passed to startVideo is reused as the logging username.
            intent.putExtra("limbo_logs_username", patientName)
            intent.putExtra("limbo_logs_platform_version", platformVersion)
            intent.putExtra("limbo_logs_client_id", clientId)
            intent.putExtra("limbo_logs_application_name", applicationName)
            intent.putExtra("limbo_logs_installation_identifier", installationId)
            intent.putExtra("limbo_logs_activity_code", activityCode)
        }


        // currentActivity is read again here instead of using the activity captured above. Request
        // code 111 is what identifies this launch when the result comes back to that activity. The
        // timer starts after the launch call, so isTwilioScreen reports true from here on.
        currentActivity?.startActivityForResult(intent, 111)
        LimboTimer.startLimboTimer(currentActivity)
    }


    override fun getName(): String {
        // JavaScript looks this module up by this exact string, so renaming it breaks every caller
        // on that side.
        return "TwilioManager"
    }

}
