package com.bradenex.mybswhealth

import java.util.UUID

object ApiRequestInfo {
    /**
     * The authentication token from a valid login attempt.
     */
    var authenticationToken: String? = null
      /**
       * Only markLogin and markLogout change the token; it is null until the first login and after
       * each logout.
       */
      private set

    /**
     * String for correlating an app session. Resets on each login and logout.
     */
    var sessionId: String = UUID.randomUUID().toString()
      private set

    /**
     * String for correlating requests from this process. Unaffected by login and logout.
     */
    val correlationId: String = UUID.randomUUID().toString()

    /**
     * Call to record a new login in the API request info.
     */
    fun markLogin(authenticationToken: String) {
        this.authenticationToken = authenticationToken
        // A fresh session ID on every login keeps requests from separate logins apart.
        this.sessionId = UUID.randomUUID().toString()
    }

    /**
     * Call to reset the API request info.
     */
    fun markLogout() {
        this.authenticationToken = null
        // Logout rotates the session ID too, while correlationId stays fixed for the whole
        // process.
        this.sessionId = UUID.randomUUID().toString()
    }
}
