/*
 * Lets JavaScript report errors to Crashlytics as native exceptions. recordException converts each
 * JavaScript stack-frame map into a StackTraceElement. It attaches the resulting array to a
 * JavascriptException whose message is the text formatted by JSStackTrace. It then logs that text
 * and records the exception. Any failure during the conversion is caught and only logged, so the
 * JavaScript caller never receives an error.
 */
package com.bradenex.mybswhealth.reactnative

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.JavascriptException
import com.facebook.react.util.JSStackTrace
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import timber.log.Timber

class CrashlyticsRNHandler internal constructor(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    private val reactContext
            : ReactApplicationContext
    override fun getName(): String {
        return "CrashlyticsRNHandler"
    }

    @ReactMethod
    fun recordException(title: String?, frameArray: ReadableArray, isFatal: Boolean) {
        try {
            var location: String
            // There is one element per frame, filled in index order. The class slot is always
            // empty, and the method slot carries method@line.
            val stackFrames = arrayOfNulls<StackTraceElement>(frameArray.size())
            for (i in 0 until frameArray.size()) {
                val frame = frameArray.getMap(i)
                // For example, the frame {methodName: render, lineNumber: 12, file: index.bundle,
                // column: 4} becomes method render@12, file index.bundle and line number 4. The
                // column goes into the element's lineNumber slot. Missing or null keys give
                // Unknown Function@, 0, empty fileName and -1.
                location =
                    if (frame != null && frame.hasKey("methodName") && !frame.isNull("methodName")) {
                        frame.getString("methodName") + '@'
                    } else {
                        "Unknown Function@"
                    }
                location += if (frame != null && frame.hasKey("lineNumber") && !frame.isNull("lineNumber")) {
                    frame.getInt("lineNumber")
                } else {
                    "0"
                }

                stackFrames[i] = StackTraceElement("", location,
                    if (frame != null && frame.hasKey("file") && !frame.isNull("file")) {
                        frame.getString("file")
                    } else {
                        "empty fileName"
                    },
                    if (frame != null && frame.hasKey("column") && !frame.isNull("column")) frame.getInt("column") else -1
                )
            }

            // Set the stack trace to be the same as on JS
            val ex = JavascriptException(JSStackTrace.format(title, frameArray))
            // Replacing the stack trace makes the recorded exception carry the JavaScript frames
            // instead of the native frames of this call.
            ex.stackTrace = stackFrames
            Firebase.crashlytics.log(JSStackTrace.format(title, frameArray))
            Firebase.crashlytics.recordException(ex)
        }
        catch (e: Exception){
            // Exception is caught broadly, so a malformed frame, such as a non-numeric lineNumber,
            // is logged and the report is dropped.
            Timber.e("Exception while creating RN Crashyltics log $e")
        }
    }

    init {
        this.reactContext = reactContext
    }
}
