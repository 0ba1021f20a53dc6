/*
 * Supplies the app-wide default SharedPreferences for a given Application.
 */
package com.twilio.video.app.data

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.twilio.video.app.ApplicationScope

internal class DataModule {

  @ApplicationScope
  @JvmName("provideSharedPreferences\$app_communityRelease")
  internal fun provideSharedPreferences(app: Application): SharedPreferences {
    return PreferenceManager.getDefaultSharedPreferences(app)
  }
}
