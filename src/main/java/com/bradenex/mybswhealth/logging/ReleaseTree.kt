/*
 * Timber tree that routes log calls by priority. INFO goes to BSWTracerManager as an info trace;
 * ERROR goes to Crashlytics, BSWTracerManager and Logcat; every other priority, including WARN, is
 * dropped.
 */
package com.bradenex.mybswhealth.logging

import android.util.Log
import com.bradenex.mybswhealth.logging.bswtracer.BSWTraceType
import com.bradenex.mybswhealth.logging.bswtracer.BSWTracerManager
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import timber.log.Timber

class ReleaseTree: Timber.Tree() {

    init {
        Log.d(javaClass.simpleName, "init ReleaseTree (Advanced Analytics)")
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        when (priority) {
            Log.INFO -> BSWTracerManager.sendInfoLogTrace(BSWTraceType.InfoTrace(), message)
            Log.WARN -> { /* Ignore */ }
            Log.ERROR -> {
                Firebase.crashlytics.log(message)
                // recordException needs a Throwable, so errors without one reach Crashlytics only
                // as log text.
                if (t != null) {
                    Firebase.crashlytics.recordException(t)
                }
                BSWTracerManager.logError(message, t)
                Log.e(tag, message, t)
            }
        }
    }
}
