package com.bradenex.mybswhealth

import com.bradenex.mybswhealth.settings.Settings
import com.bradenex.mybswhealth.settings.SettingsType
import java.util.UUID

object AppSettings {
  private val appSettings by lazy { Settings(MainApplication.instance) }

  private val shouldSaveUserNameKey = "mybsw_shouldSaveUserNameKey"

  private val rememberMeKeyDefault = true
  private val hasUserLoggedInBeforeKey = "mybsw_hasUserLoggedInBeforeKey"
  private val termsAndConditionsAcceptedKey = "org.bswh.my.termsAndConditionsAccepted"
  private val termsAndConditionsAcceptedDefault = "NO"
  private val pushNotificationsTokenKey = "org.bswh.my.notification.token"
  private val pushNotificationsTokenDefault = ""
  private val isMyChartProxyToolTipKey = "mybsw_mychart_proxy_tool_tip_shown"
  private val isMyChartProxyToolTipKeyDefault = false
  private val installationIdKey = "mybsw_installId"
  private val installationIdDefault = ""

  /**
   * Indicates if the MyChart Proxy Tool Tip has been shown.
   */
  var myChartProxyToolTipShown: Boolean
    get() {
      // False until the setter stores a value.
      return (appSettings.getValueOrDefault(isMyChartProxyToolTipKey, SettingsType.BoolType(isMyChartProxyToolTipKeyDefault)) as SettingsType.BoolType).boolValue
    }
    set(value) {
      appSettings.AddOrUpdateValue(isMyChartProxyToolTipKey, SettingsType.BoolType(value))
    }

  /**
   * Retrieves the Installation ID.
   *
   * @return An Installation ID, generating and storing one if none is stored yet.
   */
  fun getInstallationId(): String {
    // The cast throws if this key ever holds something other than a StringType.
    val type = appSettings.getValueOrDefault(installationIdKey, SettingsType.StringType(installationIdDefault)) as SettingsType.StringType
    // A value equal to the default means no ID is stored. A new UUID is then generated and saved
    // once, so later calls return that same ID.
    val toReturn = if (type.stringValue == installationIdDefault) {
      SettingsType.StringType(UUID.randomUUID().toString()).also {
        setInstallationId(it.stringValue)
      }
    } else {
      type
    }
    return toReturn.stringValue
  }

  /**
   * Sets the Installation ID for the application instance.
   *
   * @param value A valid Installation ID to store.
   */
  fun setInstallationId(value: String) {
    // Overwrites any stored ID. Storing the default value makes the next getInstallationId call
    // generate a new one.
    appSettings.AddOrUpdateValue(installationIdKey, SettingsType.StringType(value))
  }
}
