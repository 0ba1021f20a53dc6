/*
 * Builds the stack that fetches video access tokens: an OkHttpClient with 10 s connect and 30 s
 * read timeouts, a Retrofit AuthService on AUTH_SERVICE_URL with Gson conversion, and a
 * TokenService over that service. The TokenService sends the identity, the passcode and an
 * optional room name, and returns the token field of the reply.
 */
package com.twilio.video.app.data

import com.twilio.video.app.data.api.AuthService
import com.twilio.video.app.data.api.TokenService
import com.twilio.video.app.security.SecurePreferences
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The community flavor's token service: it sends the passcode saved at login to the token server.
 */
class AuthServiceModule {

  fun providesOkHttpClient(): OkHttpClient {
    return OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
  }

  fun providesAuthService(okHttpClient: OkHttpClient): AuthService {
    return Retrofit.Builder()
        .baseUrl(AUTH_SERVICE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(AuthService::class.java)
  }

  /**
   * Throws HttpException when the server refuses the passcode, IOException when it can't be reached.
   */
  fun providesTokenService(authService: AuthService, securePreferences: SecurePreferences): TokenService {
    // The passcode is read on each call, not when the service is built, so it sees what login
    // stored just before.
    return TokenService { identity, roomName ->
      val body = mutableMapOf(
          "user_identity" to (identity ?: ""),
          "passcode" to (securePreferences.getSecureString(PASSCODE) ?: ""))
      // Added only when given; CommunityAuthenticator.login passes null, so sign-in sends just the
      // identity and the passcode.
      if (roomName != null) body["room_name"] = roomName
      // execute() blocks the calling thread until the reply arrives.
      val response = authService.getToken(body).execute()
      if (!response.isSuccessful) throw HttpException(response)
      response.body()?.get("token")?.asString ?: throw IOException("The token server gave no token")
    }
  }

  companion object {
    const val AUTH_SERVICE_URL = "https://video-token.example/"
    const val PASSCODE = "passcode"
  }
}
