/*
 * Sealed set of value kinds Settings can store, each wrapping one value; DateType is kept as a
 * Long.
 */
package com.bradenex.mybswhealth.settings

import java.util.Date

sealed class SettingsType
{
    class IntType(val intValue: Int) : SettingsType()

    class LongType(val longValue: Long) : SettingsType()

    class StringType(val stringValue: String) : SettingsType()

    class FloatType(val floatValue: Float) : SettingsType()

    class BoolType(val boolValue: Boolean) : SettingsType()

    class DateType(val dateValue: Date) : SettingsType()
}
