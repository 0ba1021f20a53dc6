/*
 * Hosts the React Native navigation screens, resets an idle timer on every user interaction, and
 * handles the result of the video room screen that returns under request code 111. A successful
 * return, or a failure carrying error code 53118, sends the survey extras to JavaScript as a
 * device event. Any other failure that carries data shows a dialog. Choosing reconnect there
 * relaunches RoomActivity with the returned extras copied over. restartTwilio starts the limbo
 * timer right after launching the room, and onActivityResult stops it whenever request code 111
 * comes back, so the two calls pair across these methods.
 */
package com.bradenex.mybswhealth

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.bradenex.mybswhealth.api.authentication.UserManager
import com.bradenex.mybswhealth.extensions.showAlertDialog
import com.bradenex.mybswhealth.timeout.LimboTimer
import com.bradenex.mybswhealth.timeout.MyBswIdleTimer
import com.facebook.react.bridge.Arguments
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.reactnativenavigation.NavigationActivity
import com.twilio.video.app.ui.room.RoomActivity

import epic.mychart.android.library.api.timer.WPAPIIdleTimer

import org.devio.rn.splashscreen.SplashScreen

import timber.log.Timber

/**
 * Extends the react-native-navigation activity, so screen handling comes from the base class and
 * this class adds only idle timing and video-room result handling.
 */
class MainActivity : NavigationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called after super.onCreate so the base activity is fully set up before the splash
        // screen is shown over it.
        SplashScreen.show(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Android calls this for each touch, key or trackball event dispatched to the activity, so any
     * interaction pushes the idle timeout back.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        resetIdleTimer()
    }

    /**
     * Exactly one timer is reset per call: users with a "MyChart" login reset WPAPIIdleTimer, and
     * everyone else, including users with no such login, resets MyBswIdleTimer.
     */
    fun resetIdleTimer() {
        if (UserManager.currentUser.hasLoginOf("MyChart")) {
            WPAPIIdleTimer.resetTimer()
        }
        else {
            MyBswIdleTimer.resetTimer()
        }
    }

    /**
     * Only request code 111 gets extra handling; every other result is left to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 111 matches the request code passed to startActivityForResult in restartTwilio, so every
        // relaunched room reports back here.
        if (requestCode == 111) {
            // Stop the limbo timer
            LimboTimer.stopLimboTimer()
            // Check the result code
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK with null data only stops the timer; no event is sent.
                if ( data != null) {
                    launchVideoVisitSummaryScreen(data)
                    // The treeCount check skips building the log message when no Timber tree is
                    // planted; the same guard recurs below.
                    if (Timber.treeCount() > 0) {
                        Timber.i( "launchVideoVisitSummaryScreen 1")
                    }
                }
            }
            // Handle any unexpected response
            else if(data != null) {
                // A missing errorCode extra reads as 0, which is not 53118, so that case ends in
                // the reconnect dialog.
                val errorCode = data.getIntExtra("errorCode", 0)
                val errorExplanation = data.getStringExtra("errorExplanation")
                if (Timber.treeCount() > 0) {
                    Timber.e( "error code: $errorCode, error explanation: $errorExplanation")
                }

                // This code is routed to the survey screen exactly like a successful result; any
                // other non-OK code with data offers a reconnect. A non-OK result with null data
                // is ignored after the timer stops.
                if (errorCode == 53118) {
                    launchVideoVisitSummaryScreen(data)
                    if (Timber.treeCount() > 0) {
                        Timber.i( "launchVideoVisitSummaryScreen 2")
                    }
                }
                else {
                    reconnectOrCancel(data)
                }
            }
        }
    }

    /**
     * Copies five string extras into a map for JavaScript; getStringExtra gives null for any
     * absent key, and that null is passed on as is.
     */
    private fun launchVideoVisitSummaryScreen(data: Intent) {
        val surveyParams = Arguments.createMap()
        surveyParams.putString("surveyUrl", data.getStringExtra("surveyUrl"))
        surveyParams.putString("surveyId", data.getStringExtra("surveyId"))
        surveyParams.putString("surveyQuestionId", data.getStringExtra("surveyQuestionId"))
        surveyParams.putString("surveyOptionId", data.getStringExtra("surveyOptionId"))
        surveyParams.putString("room", data.getStringExtra("room"))

        // Reaches the JavaScript runtime through the application's ReactNativeHost, which requires
        // the application object to be a MainApplication.
        val app = applicationContext as MainApplication
        val reactNativeHost = app.reactNativeHost
        val reactInstanceManager = reactNativeHost.getReactInstanceManager()
        val reactContext = reactInstanceManager.getCurrentReactContext()
        // JavaScript listeners for EVENT_TWILIO_NAVIGATE_TO_SURVEY_DETAIL receive the map built
        // above.
        reactContext!!.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("EVENT_TWILIO_NAVIGATE_TO_SURVEY_DETAIL", surveyParams)
    }

    /**
     * The cancel button's handler is empty, so cancelling just closes the dialog; the room result
     * has already been consumed and the limbo timer stopped.
     */
    private fun reconnectOrCancel(data: Intent) {
        showAlertDialog(
            resources.getString(R.string.mybsw_video_visit_retry_title),
            resources.getString(R.string.mybsw_video_visit_retry_message),
            getString(R.string.mybsw_video_visit_retry_cancel_button), {},
            getString(R.string.mybsw_video_visit_retry_reconnect_button), { restartTwilio(data) })
    }

    /**
     * Rebuilds the room launch from the returned intent, copying each extra under the same key;
     * absent extras fall back to the defaults written here.
     */
    private fun restartTwilio(data: Intent) {
        val roomIntent = Intent(this, RoomActivity::class.java).apply {
            putExtra("User_name", data.getStringExtra("User_name"))
            putExtra("token", data.getStringExtra("token"))
            putExtra("room", data.getStringExtra("room"))
            putExtra("surveyUrl", data.getStringExtra("surveyUrl"))
            putExtra("surveyId", data.getStringExtra("surveyId"))
            putExtra("surveyQuestionId", data.getStringExtra("surveyQuestionId"))
            putExtra("surveyOptionId", data.getStringExtra("surveyOptionId"))
            putExtra("pref_environment", data.getStringExtra("pref_environment"))
            putExtra("pref_video_codecs", data.getStringExtra("pref_video_codecs"))
            // Boolean settings default to true when absent, except pref_vp8_simulcast and
            // hideNetworkIndicator, which default to false.
            putExtra("pref_enable_insights", data.getBooleanExtra("pref_enable_insights", true))
            putExtra("pref_topology", data.getStringExtra("pref_topology"))
            putExtra("pref_bandwidth_profile_dominant_speaker_priority", data.getStringExtra("pref_bandwidth_profile_dominant_speaker_priority"))
            putExtra("pref_bandwidth_profile_track_switch_off_mode", data.getStringExtra("pref_bandwidth_profile_track_switch_off_mode"))
            putExtra("pref_bandwidth_profile_low_track_priority_dimensions", data.getStringExtra("pref_bandwidth_profile_low_track_priority_dimensions"))
            putExtra("pref_bandwidth_profile_standard_track_priority_dimensions", data.getStringExtra("pref_bandwidth_profile_standard_track_priority_dimensions"))
            putExtra("pref_bandwidth_profile_high_track_priority_dimensions", data.getStringExtra("pref_bandwidth_profile_high_track_priority_dimensions"))
            putExtra("pref_bandwidth_profile_mode", data.getStringExtra("pref_bandwidth_profile_mode"))
            putExtra("mediaRegion", data.getStringExtra("mediaRegion"))
            // For example, an intent without this extra relaunches the room with 5 max video
            // tracks; likewise frame_rate falls back to 30.
            putExtra("pref_bandwidth_profile_max_video_tracks", data.getIntExtra("pref_bandwidth_profile_max_video_tracks", 5))
            // Unlike the other extras, the bitrate is copied only when present, so the room sees
            // it missing rather than receiving the 2400 fallback.
            if (data.hasExtra("pref_bandwidth_profile_max_subscription_bitrate")) putExtra("pref_bandwidth_profile_max_subscription_bitrate", data.getIntExtra("pref_bandwidth_profile_max_subscription_bitrate", 2400))
            putExtra("pref_enable_network_quality_level", data.getBooleanExtra("pref_enable_network_quality_level", true))
            putExtra("pref_enable_participant_connect_disconnect_sound", data.getBooleanExtra("pref_enable_participant_connect_disconnect_sound", true))
            putExtra("pref_enable_stats", data.getBooleanExtra("pref_enable_stats", true))
            putExtra("mainParticipantContentMode", data.getStringExtra("mainParticipantContentMode"))
            putExtra("participantThumbViewContentMode", data.getStringExtra("participantThumbViewContentMode"))
            putExtra("pref_vp8_simulcast", data.getBooleanExtra("pref_vp8_simulcast", false))
            putExtra("pref_enable_dominant_speaker", data.getBooleanExtra("pref_enable_dominant_speaker", true))

            // limbo logs settings
            putExtra("limbo_logs_api_url", data.getStringExtra("limbo_logs_api_url"))
            // Limbo logging stays on unless the returned intent explicitly carries false.
            putExtra("limbo_logs_enabled", data.getBooleanExtra("limbo_logs_enabled", true))
            putExtra("limbo_logs_correlation_id", data.getStringExtra("limbo_logs_correlation_id"))
            putExtra("limbo_logs_session_id", data.getStringExtra("limbo_logs_session_id"))
            putExtra("limbo_logs_application_version", data.getStringExtra("limbo_logs_application_version"))
            putExtra("limbo_logs_platform_version", data.getStringExtra("limbo_logs_platform_version"))
            putExtra("limbo_logs_username", data.getStringExtra("limbo_logs_username"))
            putExtra("limbo_logs_client_id", data.getStringExtra("limbo_logs_client_id"))
            putExtra("limbo_logs_application_name", data.getStringExtra("limbo_logs_application_name"))
            putExtra("limbo_logs_installation_identifier", data.getStringExtra("limbo_logs_installation_identifier"))
            putExtra("limbo_logs_activity_code", data.getStringExtra("limbo_logs_activity_code"))
            putExtra("limbo_logs_core_sdk_level", data.getStringExtra("limbo_logs_core_sdk_level"))
            putExtra("limbo_logs_platform_sdk_level", data.getStringExtra("limbo_logs_platform_sdk_level"))
            putExtra("limbo_logs_signaling_sdk_level", data.getStringExtra("limbo_logs_signaling_sdk_level"))
            putExtra("limbo_logs_webrtc_sdk_level", data.getStringExtra("limbo_logs_webrtc_sdk_level"))
            putExtra("limbo_developer_tools_text", data.getStringExtra("limbo_developer_tools_text"))
            putExtra("hideNetworkIndicator", data.getBooleanExtra("hideNetworkIndicator", false))
            putExtra("limbo_bottom_panel_hide_time_in_seconds", data.getIntExtra("limbo_bottom_panel_hide_time_in_seconds", 5))
            putExtra("pref_video_capture_resolution", data.getIntExtra("pref_video_capture_resolution", 1))
            putExtra("frame_rate", data.getIntExtra("frame_rate", 30))
        }

        // Reusing request code 111 routes this room's result back through onActivityResult, so a
        // repeated failure can raise the reconnect dialog again.
        startActivityForResult(roomIntent, 111)
        // Started only after the room has been launched; onActivityResult stops it when this
        // room's result arrives.
        LimboTimer.startLimboTimer(this)
    }
}
