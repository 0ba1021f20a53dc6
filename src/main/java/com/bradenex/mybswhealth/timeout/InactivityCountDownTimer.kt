/*
 * Counts down an inactivity period and ignores each tick. When time runs out, it logs a checkpoint
 * to Timber and Crashlytics and sends an application-wide broadcast with the logout action.
 */
package com.bradenex.mybswhealth.timeout

import android.content.Intent
import android.os.CountDownTimer
import com.bradenex.mybswhealth.MainApplication
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import timber.log.Timber

class InactivityCountDownTimer(millsInFuture: Long, countDownInterval: Long) :
    CountDownTimer(millsInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        Timber.i("--Checkpoint:InactivityCountDownTimer: Finish, doing auto logout.")
        Firebase.crashlytics.log("--Checkpoint:InactivityCountDownTimer: Finish, doing auto logout.")
        Firebase.crashlytics.setCustomKey("last_checkpoint", "InactivityCountDownTimer: Finish, doing auto logout.")
        val intent = Intent()
        // The intent carries only this action string, so it reaches receivers whose filters match
        // this exact action.
        intent.action = "com.bradenex.mybswhealth.logout"
        MainApplication.instance.sendBroadcast(intent)
    }
}
