/*
 * Reads and writes typed values in SharedPreferences, with the SettingsType subclass choosing both
 * the stored type and the getter or putter used. Each call opens the preference file by name, so
 * no state is held beyond the Context; dates are kept as epoch milliseconds and read back only
 * when their key exists.
 */
package com.bradenex.mybswhealth.settings

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.bradenex.mybswhealth.settings.SettingsType.BoolType
import com.bradenex.mybswhealth.settings.SettingsType.DateType
import com.bradenex.mybswhealth.settings.SettingsType.FloatType
import com.bradenex.mybswhealth.settings.SettingsType.IntType
import com.bradenex.mybswhealth.settings.SettingsType.LongType
import com.bradenex.mybswhealth.settings.SettingsType.StringType

import java.util.Date

class Settings(private val context: Context) : ISettings
{
    // An empty name selects the app's default preferences and any other name opens that private
    // file; the interface's default file name is not empty, so only a caller passing "" gets the
    // default file.
    private fun getSharedPreference(fileName: String): SharedPreferences = if (fileName.isEmpty()) {
        PreferenceManager.getDefaultSharedPreferences(context)
    } else
    {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    override fun getValueOrDefault(key: String, defaultValue: SettingsType, fileName: String): SettingsType? =
        getValueOrDefaultCore(getSharedPreference(fileName), key, defaultValue)

    override fun AddOrUpdateValue(key: String, value: SettingsType, fileName: String)
    {
        with(getSharedPreference(fileName).edit())
        {
            when (value)
            {
                is IntType -> putInt(key, value.intValue)
                is LongType -> putLong(key, value.longValue)
                is BoolType -> putBoolean(key, value.boolValue)
                is StringType -> putString(key, value.stringValue)
                is FloatType -> putFloat(key, value.floatValue)
                is DateType -> putLong(key, value.dateValue.time)
            }
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after this call already sees the value.
            apply()
        }
    }

    private fun getValueOrDefaultCore(sharedPreferences: SharedPreferences, key: String, defaultValue: SettingsType): SettingsType?
    {
        // The subclass of defaultValue picks the getter; a key stored under another type makes
        // SharedPreferences throw ClassCastException.
        return when (defaultValue)
        {
            is IntType -> IntType(sharedPreferences.getInt(key, defaultValue.intValue))
            is LongType -> LongType(sharedPreferences.getLong(key, defaultValue.longValue))
            is BoolType -> BoolType(sharedPreferences.getBoolean(key, defaultValue.boolValue))
            is StringType ->
            {
                val pref = sharedPreferences.getString(key, defaultValue.stringValue);
                if(pref == null) null
                else StringType(pref);
            }
            is FloatType -> FloatType(sharedPreferences.getFloat(key, defaultValue.floatValue))
            is DateType ->
            {
                // Unlike the other types the default date is not used: a missing key yields null,
                // while a stored 1000L becomes Date(1000).
                if(!sharedPreferences.contains(key))
                {
                    return null
                }

                val time = sharedPreferences.getLong(key,0)
                DateType(Date(time))
            }
        }
    }
}
