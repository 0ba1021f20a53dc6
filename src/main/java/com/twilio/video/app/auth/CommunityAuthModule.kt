/*
 * Supplies the Authenticator: a CommunityAuthenticator built from the two preference stores and
 * the token service.
 */
package com.twilio.video.app.auth

import android.content.SharedPreferences
import com.twilio.video.app.ApplicationScope
import com.twilio.video.app.data.api.TokenService
import com.twilio.video.app.security.SecurePreferences

class CommunityAuthModule {

  @ApplicationScope
  fun providesCommunityAuthenticator(
      sharedPreferences: SharedPreferences,
      securePreferences: SecurePreferences,
      tokenService: TokenService
  ): Authenticator {
    // Each call constructs a new instance.
    return CommunityAuthenticator(sharedPreferences, securePreferences, tokenService)
  }
}
