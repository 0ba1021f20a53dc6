/*
 * Closed set of login inputs: email and password, a Google sign-in result Intent, community
 * identity and passcode, or a request for that Intent.
 */
package com.twilio.video.app.auth

import android.content.Intent

sealed class LoginEvent {
  data class EmailLoginEvent(val email: String, val password: String) : LoginEvent()
  data class GoogleLoginEvent(val signInResultIntent: Intent) : LoginEvent()
  data class CommunityLoginEvent(val identity: String, val passcode: String) : LoginEvent()
  object GoogleLoginIntentRequestEvent : LoginEvent()
}
