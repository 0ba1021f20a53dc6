/*
 * Exposes app-level actions to React Native under the module name AppManager. A config refresh, a
 * config failure and a logout are signalled to the rest of the app by broadcasting intents with
 * fixed action strings. Receivers registered for those actions do the follow-up work. Steps are
 * also logged to Timber and to Crashlytics, with a last_checkpoint custom key. Other methods
 * report biometric availability through a promise, open the location settings screen, and write
 * onboarding flags into the _sys shared preferences.
 */
package com.bradenex.mybswhealth.reactnative

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.biometric.BiometricManager
import com.bradenex.mybswhealth.MainApplication
import com.bradenex.mybswhealth.configuration.RemoteConfigManager
import com.bradenex.mybswhealth.logging.bswtracer.BSWTracerManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.gson.JsonParseException
import java.io.IOException
import timber.log.Timber

class AppManager internal constructor(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    /**
     * Created once per module instance from the React application context and reused by
     * touchIdOrFaceId.
     */
    private val biometricManager: BiometricManager = BiometricManager.from(reactApplicationContext)
    override fun getName(): String {
        return "AppManager"
    }

    @ReactMethod
    @Throws(IOException::class)
    fun updateConfig() {
        Timber.d("Update Config called ")
        // The flag keeps the success broadcast from following a parse failure. Only
        // JsonParseException is caught here; it sends the remote_config_failed broadcast through
        // remoteConfigFailed. Any other exception, including the declared IOException, leaves the
        // method with neither broadcast sent.
        var errorExistsFromParse = false
        try {
            RemoteConfigManager.updateConfigurationData(reactApplicationContext)
        }
        catch (e: JsonParseException) {
            remoteConfigFailed()
            errorExistsFromParse = true
            Timber.i("--Checkpoint:" + "Update Config failed :: remote config json parse exception $e")
            Firebase.crashlytics.log("--Checkpoint:" + "Update Config failed :: remote config json parse exception $e")
            Firebase.crashlytics.setCustomKey("last_checkpoint", "Update Config failed :: remote config json parse exception $e")
        }

        if(!errorExistsFromParse){
            BSWTracerManager.sendUIEvent("update config successful");

            Timber.i("--Checkpoint:" + "Updated Remote Config")
            Firebase.crashlytics.log("--Checkpoint:" + "Updated Remote Config")
            Firebase.crashlytics.setCustomKey("last_checkpoint", "Updated Remote Config")

            // The broadcast goes out from the application instance, so it does not depend on an
            // activity being in the foreground.
            val checkConfigRefresh = Intent()
            checkConfigRefresh.action = "com.bradenex.mybswhealth.update_remote_config_done"
            MainApplication.instance.sendBroadcast(checkConfigRefresh)
        }
    }

    @ReactMethod
    fun remoteConfigFailed() {
        Timber.d("Remote config failed ")
        Timber.i("--Checkpoint:" + "Updated Remote Config")
        Firebase.crashlytics.log("--Checkpoint:" + "Updated Remote Config")
        Firebase.crashlytics.setCustomKey("last_checkpoint", "Updated Remote Config")

        val checkConfigRefresh = Intent()
        checkConfigRefresh.action = "com.bradenex.mybswhealth.remote_config_failed"
        MainApplication.instance.sendBroadcast(checkConfigRefresh)
    }

    @ReactMethod
    fun touchIdOrFaceId(promise: Promise) {
        // Any result other than BIOMETRIC_SUCCESS, such as no hardware or no enrolled biometrics,
        // resolves touchIdNotAvailable. The promise is never rejected.
        if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
            promise.resolve("touchId")
        } else promise.resolve("touchIdNotAvailable")
    }

    @ReactMethod
    fun logout() {
        val currentActivity = reactApplicationContext.currentActivity
        val logoutIntent = Intent()
        logoutIntent.action = "com.bradenex.mybswhealth.logout"
        // With no current activity the safe call skips the broadcast, so the logout is not
        // signalled.
        currentActivity?.sendBroadcast(logoutIntent)
    }

    @ReactMethod
    fun openLocationSettings() {
        // Exceptions from startActivity are logged instead of being passed to JavaScript. With no
        // current activity, nothing happens.
        try {
            val currentActivity = currentActivity
            if (currentActivity != null) {
                // Opens the system location settings screen
                currentActivity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
        } catch (e: Exception) {
            Timber.i("--Checkpoint:" + "error opening settings page ${e.message}")
            Firebase.crashlytics.log("--Checkpoint:" + "error opening settings page ${e.message}")
            Firebase.crashlytics.setCustomKey("last_checkpoint", "error opening settings page ${e.message}")
        }
    }
    @ReactMethod
    fun hideMyChartHelloPatientScreen(){
        // Marks appointment-arrival onboarding as shown and the feature as disabled. Android 10
        // (Q) and later use a separate pair of keys, so only the pair for the running OS version
        // is written. commit writes the values synchronously.
        reactApplicationContext
            .getSharedPreferences("_sys", Context.MODE_PRIVATE)
            .edit()
            .apply{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    putBoolean("appointment_arrival_android_Q_onboarding_shown", true)
                    putBoolean("appointment_arrival_android_Q_enabled", false)
                }
                else{
                    putBoolean("appointment_arrival_onboarding_shown", true)
                    putBoolean("appointment_arrival_enabled", false)
                }
            }.commit()

    }
}
