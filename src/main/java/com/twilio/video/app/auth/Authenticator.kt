package com.twilio.video.app.auth

import java.io.IOException

/**
 * Signs the user of the video screens in and out. login blocks, so it is called off the main thread.
 */
interface Authenticator {
  fun loggedIn(): Boolean

  @Throws(IOException::class)
  fun login(loginEvent: LoginEvent)

  fun logout()
}
