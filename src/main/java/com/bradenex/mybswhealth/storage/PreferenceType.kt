/*
 * Sealed set of value kinds SecureSharedPreference can read, each wrapping a single primitive or
 * String.
 */
package com.bradenex.mybswhealth.storage

sealed class PreferenceType
{
    class IntType(val intValue: Int) : PreferenceType()

    class LongType(val longValue: Long) : PreferenceType()

    class StringType(val stringValue: String) : PreferenceType()

    class FloatType(val floatValue: Float) : PreferenceType()

    class BoolType(val boolValue: Boolean) : PreferenceType()
}
