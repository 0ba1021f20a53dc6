/*
 * Loads configuration data from a JSON file in the app's internal files directory with Gson and
 * keeps the last non-null result in configurationData. updateConfigurationData first parses the
 * file in isValid and reloads it through getConfigData only when the file is missing, or when it
 * holds data that passes its own isValid check with a jsBundleVersionCode not below the cached
 * one, so the file is parsed twice per update.
 */
package com.bradenex.mybswhealth.configuration

import android.content.Context
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.charset.Charset

object RemoteConfigManager
{
    // Starts as a default instance and is replaced only by a non-null parse result, so readers
    // never see null.
    var configurationData = ConfigurationData()
        private set

    fun getConfigData(context: Context): ConfigurationData?
    {
        val configData = fetchConfigurationDataFromJson(context)
        if (configData != null) {
            configurationData = configData
        }
        return configData
    }

    fun updateConfigurationData(context: Context)
    {
        // With cached version 5, a file at version 4 is skipped while versions 5 or 6 are loaded;
        // a missing file passes but loads nothing.
        if (this.isValid(context)) {
            this.getConfigData(context)
        }
    }

    private fun fetchConfigurationDataFromJson(context: Context): ConfigurationData?
    {
        var configurationData: ConfigurationData? = null
        val file: File = getCodePushFileHandle(context)

        // check if file exists in cache
        if(file.exists()) {
            val inputStream: FileInputStream = file.inputStream()
            configurationData = Gson().fromJson(inputStream.readTextAndClose(), ConfigurationData::class.java)
        }

        // return configuration data fetched from the JSON file, or null if the file does not exist
        return configurationData
    }

    private fun isValid(context: Context): Boolean
    {
        var isValid = true
        val file = getCodePushFileHandle(context)

        // a missing file counts as valid; an existing one must be valid and not older than the current data
        if(file.exists()){
            val inputStream: FileInputStream = file.inputStream()
            val data: ConfigurationData? = Gson().fromJson(inputStream.readTextAndClose(), ConfigurationData::class.java)
            if (data == null || !data.isValid() || data.jsBundleVersionCode < configurationData.jsBundleVersionCode)
            {
                isValid = false
            }
        }
        return isValid
    }

    private fun getCodePushFileHandle(context: Context): File
    {
        return File(context.filesDir, "config_data.json")
    }

    fun InputStream.readTextAndClose(charset: Charset = Charsets.UTF_8): String
    {
        // use closes the reader and its stream even when readText throws.
        return this.bufferedReader(charset).use { it.readText() }
    }
}
