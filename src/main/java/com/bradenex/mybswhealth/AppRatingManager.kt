/*
 * Counts how often the lab results, messages and appointment list screens are opened, stores each
 * count in app settings, and asks the AppRate library to show its rating dialog when one of those
 * screens is created. initialize sets the dialog's text, buttons and timing rules and starts
 * AppRate monitoring. onActivityCreated picks the counter from the activity's type, then does a
 * read followed by a write of that counter before the dialog check.
 */
package com.bradenex.mybswhealth

import android.app.Activity
import android.content.Context
import com.bradenex.mybswhealth.activities.mychart.BswMyChartMessagesActivity
import com.bradenex.mybswhealth.activities.mychart.BswMyChartTestResultsActivity
import com.bradenex.mybswhealth.activities.proxy.EpicProxySelectorActivity
import com.bradenex.mybswhealth.mychart.MyChartScreenName
import com.bradenex.mybswhealth.settings.Settings
import com.bradenex.mybswhealth.settings.SettingsType
import hotchemi.android.rate.AppRate
import hotchemi.android.rate.OnClickButtonListener

object AppRatingManager {
  private var isInitialized = false
  /**
   * Lazy, so the Settings object is built on first counter access rather than when this object
   * loads.
   */
  private val appRatingSettings by lazy { Settings(MainApplication.instance) }

  /**
   * Configures and starts monitoring for the app rating prompt.
   *
   * @param applicationContext A valid, non-null, application context.
   */
  fun initialize(applicationContext: Context) {
    // Install days and launch times of 0 mean neither threshold holds the prompt back.
    AppRate.with(applicationContext)
      .setInstallDays(0)
      .setLaunchTimes(0)
      .setRemindInterval(60)
      .setShowLaterButton(true)
      .setDebug(false)
      .setCancelable(false)
      .setMessage(R.string.mybsw_rate_dialog_message)
      .setTextLater(R.string.mybsw_rate_dialog_rate_later)
      .setTextRateNow(R.string.mybsw_rate_dialog_rate_now)
      .setTitle(R.string.mybsw_rate_dialog_title)
      .setOnClickButtonListener(object : OnClickButtonListener {
        // Button presses change no state kept here.
        override fun onClickButton(which: Int) {
          // We don't do anything for this listener.
        }
      })
      .monitor()
    isInitialized = true
  }

  /**
   * Each creation of these screens adds one to a persisted counter that starts at 0 and shows the
   * rating prompt when AppRate's configured conditions are met. Null and all other activities are
   * ignored.
   */
  fun onActivityCreated(activity: Activity?) {
    when (activity) {
      is BswMyChartTestResultsActivity -> {
        setLabResultListViewsCount(getLabResultListViewsCount() + 1)
        AppRate.showRateDialogIfMeetsConditions(activity)
      }
      is BswMyChartMessagesActivity -> {
        setMessageListViewsCount(getMessageListViewsCount() + 1)
        AppRate.showRateDialogIfMeetsConditions(activity)
      }
      is EpicProxySelectorActivity -> {
        // A proxy selector activity counts only when its screen type is Appointments; other proxy
        // screens fall through with no count and no prompt.
        if (isAppointmentActivity(activity)) {
          setAppointmentListViewsCount(getAppointmentListViewsCount() + 1)
          AppRate.showRateDialogIfMeetsConditions(activity)
        }
      }
    }
  }

  /**
   * The safe cast turns null or any other activity type into a null receiver, which compares
   * unequal to Appointments and gives false.
   */
  private fun isAppointmentActivity(activity: Activity?): Boolean {
    val epicProxySelectorActivity = activity as? EpicProxySelectorActivity
    return epicProxySelectorActivity?.myChartScreenType == MyChartScreenName.Appointments
  }

  private fun getMessageListViewsCount(): Int {
    // A missing key yields the IntType(0) default, so the first view stores 0 + 1 = 1. The cast
    // throws if this key ever holds a non-integer value.
    return (appRatingSettings.getValueOrDefault("mybsw_messageListCountKey", SettingsType.IntType(0)) as SettingsType.IntType).intValue
  }

  private fun setMessageListViewsCount(value: Int) {
    appRatingSettings.AddOrUpdateValue("mybsw_messageListCountKey", SettingsType.IntType(value))
  }

  private fun getAppointmentListViewsCount(): Int {
    return (appRatingSettings.getValueOrDefault("mybsw_appointmentListViewsCountKey", SettingsType.IntType(0)) as SettingsType.IntType).intValue
  }

  private fun setAppointmentListViewsCount(value: Int) {
    appRatingSettings.AddOrUpdateValue("mybsw_appointmentListViewsCountKey", SettingsType.IntType(value))
  }

  private fun getLabResultListViewsCount(): Int {
    return (appRatingSettings.getValueOrDefault("mybsw_LabResultListCountKey", SettingsType.IntType(0)) as SettingsType.IntType).intValue
  }

  private fun setLabResultListViewsCount(value: Int) {
    appRatingSettings.AddOrUpdateValue("mybsw_LabResultListCountKey", SettingsType.IntType(value))
  }
}
