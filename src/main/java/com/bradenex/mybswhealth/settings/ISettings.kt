package com.bradenex.mybswhealth.settings

/**
 * Interface for saving values to Shared Preferences
 */
interface  ISettings {
    /** Gets value or returns default
     *
     * @param key - key for data
     * @param defaultValue - default (also defines value type)
     * @param fileName - name of file to look in
     */
    fun getValueOrDefault(key: String, defaultValue: SettingsType, fileName: String = "com.bradenex.mybswhealth_preferences"): SettingsType?

    /** Adds/updates value
     *
     * @param key - key for data
     * @param value - new data
     * @param fileName - name of file to adjust
     *
     */
    fun AddOrUpdateValue(key: String, value: SettingsType, fileName: String = "com.bradenex.mybswhealth_preferences")

}
