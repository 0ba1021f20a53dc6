/*
 * Handles the logout broadcast by ending the session in the hosting library and in local app
 * state, then restarting MainActivity in a fresh task. logoutCurrentUser finishes before the
 * launch, so the new screen starts with the idle timer cancelled and the user already logged out.
 */
package com.bradenex.mybswhealth.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.os.bundleOf

import com.bradenex.mybswhealth.ApiRequestInfo
import com.bradenex.mybswhealth.MainActivity
import com.bradenex.mybswhealth.MainApplication
import com.bradenex.mybswhealth.api.authentication.UserManager
import com.bradenex.mybswhealth.logging.bswtracer.BSWTracerManager
import com.bradenex.mybswhealth.timeout.MyBswIdleTimer

import epic.mychart.android.library.api.authentication.WPAPIAuthentication
import epic.mychart.android.library.api.user.WPAPIUserManager

class LogoutBroadcastReceiver : BroadcastReceiver()
{
    override fun onReceive(context: Context, intent: Intent)
    {
        // Only the one logout action is handled; any other action is ignored.
        when (intent.action)
        {
            "com.bradenex.mybswhealth.logout" ->
            {
                logoutCurrentUser(context)

                // Launch the Main Activity with intent
                val mainActivityIntent = Intent(context, MainActivity::class.java).apply {
                    putExtras(
                        bundleOf())
                    // NEW_TASK lets the activity start from a receiver context, and CLEAR_TASK
                    // removes earlier activities so Back cannot return to logged-in screens.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                context.startActivity(mainActivityIntent)
            }
        }
    }

    private fun logoutCurrentUser(context: Context) {
        // The library logout needs an activity, so it is skipped when no user is authenticated or
        // none is current; the local cleanup below runs in every case.
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIUserManager.AuthenticationStatus.NOT_AUTHENTICATED) {
            if (MainApplication.currentActivity != null) {
                WPAPIAuthentication.logout(MainApplication.currentActivity)
            }
        }
        MyBswIdleTimer.cancelTimer()
        BSWTracerManager.userLoggedOut()
        ApiRequestInfo.markLogout()
        UserManager.logoutCurrentUser()
    }
}
