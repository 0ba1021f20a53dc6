/*
 * Wraps a SecuredPreferenceStore and reads typed values from it, with the PreferenceType subclass
 * choosing the getter. The constructor initialises the library store, installs a recovery handler,
 * then keeps the shared instance; if any step throws, the failure is only logged and prefStore
 * stays unset, which getValueOrDefault reports as null instead of throwing.
 */
package com.bradenex.mybswhealth.storage

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast

import com.bradenex.mybswhealth.R
import com.bradenex.mybswhealth.storage.PreferenceType.BoolType
import com.bradenex.mybswhealth.storage.PreferenceType.FloatType
import com.bradenex.mybswhealth.storage.PreferenceType.IntType
import com.bradenex.mybswhealth.storage.PreferenceType.LongType
import com.bradenex.mybswhealth.storage.PreferenceType.StringType

import devliving.online.securedpreferencestore.DefaultRecoveryHandler
import devliving.online.securedpreferencestore.SecuredPreferenceStore

import java.security.KeyStore

class SecureSharedPreference(val context: Context) {
    private var tag: String = "SecureSharedPreference"
    lateinit var prefStore: SecuredPreferenceStore

    init {
        try {

            SecuredPreferenceStore.init(
                context,
                DefaultRecoveryHandler()
            )

            // Replaces the handler given to init with one that shows a toast and logs the
            // exception when the store calls recover, then returns whatever the default recovery
            // returns.
            SecuredPreferenceStore.setRecoveryHandler(object : DefaultRecoveryHandler(){
                override fun recover(
                    exception: Exception,
                    keyStore: KeyStore,
                    keyAliases: MutableList<String>,
                    preferences: SharedPreferences
                ): Boolean
                {
                    val err = context.getString(R.string.encryption_key_invalidated)
                    Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
                    Log.e(tag, err, exception)
                    return super.recover(exception, keyStore, keyAliases, preferences)
                }
            })
            // Fetched last, after init and the handler are set up; if an earlier line throws, this
            // assignment never runs.
            prefStore = SecuredPreferenceStore.getSharedInstance()
        }
        catch(ex: Exception)
        {
            Log.e(tag, "init failed", ex)
        }
    }

    fun getValueOrDefault(key: String, defaultValue: PreferenceType): PreferenceType?
    {
        // Reading a lateinit property before assignment would throw, so the uninitialised case is
        // checked first.
        if(!this::prefStore.isInitialized)
        {
            return null
        }

        return when (defaultValue)
        {
            is IntType -> IntType(prefStore.getInt(key, defaultValue.intValue))
            is LongType -> LongType(prefStore.getLong(key, defaultValue.longValue))
            is BoolType -> BoolType(prefStore.getBoolean(key, defaultValue.boolValue))
            is StringType ->
            {
                // A null from the store maps to null rather than to a StringType.
                val pref = prefStore.getString(key, defaultValue.stringValue)
                if(pref == null) null
                else StringType(pref)
            }
            is FloatType -> FloatType(prefStore.getFloat(key, defaultValue.floatValue))
        }
    }

}
