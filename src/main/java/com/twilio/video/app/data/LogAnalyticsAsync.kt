package com.twilio.video.app.data

import android.os.AsyncTask
import com.google.gson.Gson
import com.twilio.video.app.model.BSWAnalyticsRequest
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Posts one analytics request as JSON to the URL given to execute(); the result is the HTTP status,
 * or -1 when the post could not be made.
 */
class LogAnalyticsAsync(private val request: BSWAnalyticsRequest) : AsyncTask<String, Void, Int>() {

  @Deprecated("AsyncTask")
  override fun doInBackground(vararg urls: String?): Int {
    val url = urls.firstOrNull()
    if (url.isNullOrEmpty()) return -1
    return try {
      val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(request))
      val httpRequest = Request.Builder().url(url).header("Accept", "application/json").post(body).build()
      client.newCall(httpRequest).execute().use { it.code() }
    } catch (e: Exception) {
      Timber.e(e, "Video analytics post failed")
      -1
    }
  }

  companion object {
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
  }
}
