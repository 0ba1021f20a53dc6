package com.bradenex.mybswhealth.timeout

import com.bradenex.mybswhealth.extensions.minutesToMilliSeconds

object MyBswIdleTimer {
    /**
     * There are 30 minutes without a reset before logout fires, counted in one-second ticks.
     */
    private var countDownInMilliseconds = 30.minutesToMilliSeconds()
    private const val countDownIntervalInMilliseconds: Long = 1000
    private var inactivityCountDownTimer: InactivityCountDownTimer? = null
    /**
     * This guards startTimer against building a second countdown while one is running.
     */
    private var isCountingDown = false

    /**
     * Create and start the inactivity countdown.
     */
    fun startTimer() {
        //don't start the timer if it is already started
        if (isCountingDown) {
            return
        }
        if (!isCountingDown) {
            inactivityCountDownTimer =
                InactivityCountDownTimer(countDownInMilliseconds, countDownIntervalInMilliseconds)
            inactivityCountDownTimer?.start()
            isCountingDown = true
        }
    }

    /**
     * Cancel the timer and discard it.
     */
    fun cancelTimer() {
        // With no timer this does nothing and leaves the state unchanged.
        inactivityCountDownTimer?.let {
            it.cancel()
            inactivityCountDownTimer = null
            isCountingDown = false
        }
    }

    /**
     * Restart the countdown from the beginning.
     */
    fun resetTimer() {
        // If no timer was started, or it was cancelled, nothing happens. Otherwise the same
        // instance restarts from the full 30 minutes.
        inactivityCountDownTimer?.let {
            it.cancel()
            it.start()
            isCountingDown = true
        }
    }
}
