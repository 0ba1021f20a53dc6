/*
 * Exposes fixed-key strings from the encrypted preference store as read-only properties. The store
 * is created lazily from the application instance on first property access and then shared; each
 * getter reads again on every access and falls back to its own default constant when the store
 * returns null or a non-string value.
 */
package com.bradenex.mybswhealth.storage

import com.bradenex.mybswhealth.MainApplication

/**
 * Helper class for retrieving secure string values that are stored in
 * SecureSharedPreferences.
 */
object SecureStorage
{
    private const val signedInUserNameKey = "mybsw_signedInUserNameKey"
    private const val signedInUserNameDefault = ""
    private const val signedInUserPasswordKey = "mybsw_signedInUserPasswordKey"
    private const val signedInUserPasswordDefault = ""
    private const val byteKKey = "mybsw_byteKKey"
    private const val byteKDefault = "BYTE_K_PLACEHOLDER"
    private const val byteSKey = "mybsw_byteSKey"
    private const val byteSDefault = "BYTE_S_PLACEHOLDER"
    private const val clientSKey = "mybsw_clientSKey"
    private const val clientSDefault = "CLIENT_SECRET_PLACEHOLDER"
    private const val savedUserNameKey = "mybsw_securedSavedUserNameKey"
    private const val savedUserNameDefault = ""

    // MainApplication.instance is read only when the first property is accessed, not when this
    // object loads.
    private val secureStorage: SecureSharedPreference by lazy { SecureSharedPreference(MainApplication.instance) }

    // Example: if the store failed to initialise, getValueOrDefault returns null, the as? cast
    // yields null, and the elvis operator returns the empty default.
    val signedInUserName: String
        get() = (secureStorage.getValueOrDefault(signedInUserNameKey, PreferenceType.StringType(
            signedInUserNameDefault
        )) as? PreferenceType.StringType)?.stringValue ?: signedInUserNameDefault

    val signedInUserPassword: String
        get() = (secureStorage.getValueOrDefault(signedInUserPasswordKey, PreferenceType.StringType(
            signedInUserPasswordDefault)) as? PreferenceType.StringType)?.stringValue ?: signedInUserPasswordDefault

    val byteK: String
        get() = (secureStorage.getValueOrDefault(byteKKey, PreferenceType.StringType(
            byteKDefault)) as? PreferenceType.StringType)?.stringValue ?: byteKDefault

    val byteS: String
        get() = (secureStorage.getValueOrDefault(byteSKey, PreferenceType.StringType(
            byteSDefault)) as? PreferenceType.StringType)?.stringValue ?: byteSDefault

    val clientS: String
        get() = (secureStorage.getValueOrDefault(clientSKey, PreferenceType.StringType(
            clientSDefault)) as? PreferenceType.StringType)?.stringValue ?: clientSDefault
}
