/*
 * Runs a background java.util.Timer that, after a five-minute delay and then every five minutes,
 * resets the idle timer of the activity it was started with if that activity is a MainActivity.
 * stopLimboTimer cancels the stored timer and clears it, so getTimer returns null until the next
 * start.
 */
package com.bradenex.mybswhealth.timeout

import android.app.Activity
import com.bradenex.mybswhealth.MainActivity
import com.bradenex.mybswhealth.extensions.minutesToMilliSeconds
import java.util.Timer
import java.util.TimerTask

object LimboTimer {

    private const val resetTimerInMinutes = 5
    private var mychartTimer: Timer? = null

    /**
     * Periodically resets the idle timer while the given activity is a MainActivity.
     */
    fun startLimboTimer(currentActivity: Activity) {
        mychartTimer = Timer()
        mychartTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                when (currentActivity) {
                    is MainActivity -> {
                        // This runs on the Timer's own thread, not on the main thread.
                        currentActivity.resetIdleTimer()
                    }
                }
            }
        }, resetTimerInMinutes.minutesToMilliSeconds(), resetTimerInMinutes.minutesToMilliSeconds())
    }

    fun stopLimboTimer() {
        mychartTimer?.cancel()
        mychartTimer = null
    }

    fun getTimer(): Timer? {
        return mychartTimer
    }
}
