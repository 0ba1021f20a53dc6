/*
 * Lets React Native JavaScript write to the app's Timber log and forward screen, tile, network and
 * UI events to BSWTracerManager. The log methods write only when at least one Timber tree is
 * planted. The tracking methods pass their date strings to the tracer unparsed.
 */
package com.bradenex.mybswhealth.reactnative

import com.bradenex.mybswhealth.logging.bswtracer.BSWTracerManager
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import timber.log.Timber

class LoggerManager(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "LoggerManager"
    }

    /**
     * The jsonString default applies only to Kotlin callers, because the method itself still takes
     * two parameters.
     */
    @ReactMethod
    fun info(message: String, jsonString: String = "") {
        if (Timber.treeCount() > 0) Timber.i("message: $message JsonDetails: $jsonString")
    }

    @ReactMethod
    fun debug(message: String, jsonString: String = "") {
        if (Timber.treeCount() > 0) Timber.d("message: $message JsonDetails: $jsonString")
    }

    @ReactMethod
    fun error(message: String, jsonString: String = "") {
        if (Timber.treeCount() > 0) Timber.e("message: $message JsonDetails: $jsonString")
    }

    @ReactMethod
    fun fault(message: String, jsonString: String = "") {
        // Logs at the same level as error(); only the **FAULT** prefix tells the two apart.
        if (Timber.treeCount() > 0) Timber.e("**FAULT**: $message JsonDetails: $jsonString")
    }

    @ReactMethod
    fun trackNetworkStats(url: String, startDateString: String, endDateString: String, param1: String) {
        if (Timber.treeCount() > 0) Timber.d("ReactMethod tracking $url")
        // The URL is logged locally, but all four strings reach the tracer even when no Timber
        // tree exists.
        BSWTracerManager.logReactNetworkCall(url, startDateString, endDateString, param1)
        }

    @ReactMethod
    fun trackScreen(screenName: String, startDateString: String, endDateString: String) {
        if (Timber.treeCount() > 0) Timber.d("React Screen Track call:  $screenName")
        BSWTracerManager.logReactScreen(screenName, startDateString, endDateString)
    }

    @ReactMethod
    fun trackTappedTile(startDateString: String, endDateString: String, title: String, screenName_tile: String) {
        if (Timber.treeCount() > 0) Timber.d("React tapped tile Screen $title")
        // The dates come first here, unlike trackScreen, which takes the name before the dates.
        BSWTracerManager.logReactTappedTile(startDateString, endDateString, title, screenName_tile)
    }

    @ReactMethod
    fun sendUIEvent(eventName: String) {
        // Unlike the other tracking calls, this one writes no local log line.
        BSWTracerManager.sendUIEvent(eventName)
    }


}
