/*
 * Tracks sign-in in two stores: the identity in SharedPreferences under IDENTITY and the passcode
 * in SecurePreferences under AuthServiceModule.PASSCODE. login and logout keep the two in step.
 */
package com.twilio.video.app.auth

import android.content.SharedPreferences
import com.twilio.video.app.data.AuthServiceModule
import com.twilio.video.app.data.api.TokenService
import com.twilio.video.app.security.SecurePreferences

/**
 * Signs in with a name and a passcode: the passcode is kept only when the token server accepts it.
 */
class CommunityAuthenticator(
    private val sharedPreferences: SharedPreferences,
    private val securePreferences: SecurePreferences,
    private val tokenService: TokenService
) : Authenticator {

  override fun loggedIn(): Boolean {
    // Both values must exist; an identity left without a passcode counts as signed out.
    return sharedPreferences.getString(IDENTITY, null) != null &&
        securePreferences.getSecureString(AuthServiceModule.PASSCODE) != null
  }

  override fun login(loginEvent: LoginEvent) {
    require(loginEvent is LoginEvent.CommunityLoginEvent) { "Only a name and passcode can sign in here" }
    // Stored before the request because the token service reads the passcode from
    // SecurePreferences while building its request body.
    securePreferences.putSecureString(AuthServiceModule.PASSCODE, loginEvent.passcode)
    try {
      tokenService.getToken(loginEvent.identity, null)
    } catch (e: Exception) {
      // A failed request leaves no passcode, so loggedIn() stays false; the identity has not been
      // written yet.
      securePreferences.remove(AuthServiceModule.PASSCODE)
      throw e
    }
    sharedPreferences.edit().putString(IDENTITY, loginEvent.identity).apply()
  }

  override fun logout() {
    securePreferences.remove(AuthServiceModule.PASSCODE)
    sharedPreferences.edit().remove(IDENTITY).apply()
  }

  companion object {
    const val IDENTITY = "display_name"
  }
}
