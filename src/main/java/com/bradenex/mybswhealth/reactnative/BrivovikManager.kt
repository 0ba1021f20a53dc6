/*
 * Exposes a React Native module that lets JavaScript read the device's cellular IP and run an
 * authentication through the Brivovik SDK, settling a promise with each outcome. Both bridge
 * methods build a fresh SDK instance from whatever Activity MainApplication reports at call time.
 * Without a current Activity, buildSDK throws and the call is rejected with PFNOSDK. getCelullarIP
 * runs its SDK queries in a coroutine on the IO dispatcher, while authenticate hands the SDK a
 * callback that settles the promise later.
 */
package com.bradenex.mybswhealth.reactnative

import android.app.Activity
import com.bradenex.mybswhealth.MainApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.brivovik.sdk.IResultCallback
import com.brivovik.sdk.BrivovikOptions
import com.brivovik.sdk.BrivovikSDK
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class BrivovikManager(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), CoroutineScope
{
    // Every launch from this module runs on the IO thread pool rather than on the thread that
    // called the bridge method.
    override val coroutineContext: CoroutineContext
        get()
        {
            return Dispatchers.IO;
        }

    // Resolves with the cellular IP string. It rejects with PFAUTHNOTPOSSIBLE when the SDK says
    // authentication isn't possible, and with PFNOCELLIP when the IP is null or empty; for
    // example, an empty string takes the inner else branch and rejects with PFNOCELLIP. A failure
    // in buildSDK is caught before the coroutine starts and is reported as PFNOSDK.
    @ReactMethod
    fun getCelullarIP(promise: Promise) : Unit
    {
        var brivovikSDK : BrivovikSDK?;

        try
        {
            brivovikSDK = buildSDK();

            launch()
            {
                if (brivovikSDK != null)
                {
                    if (brivovikSDK.isAuthenticationPossible)
                    {
                        val deviceCellularIP = brivovikSDK.deviceCellularIP
                        if (deviceCellularIP != null)
                        {
                            if (deviceCellularIP.isNotEmpty())
                            {
                                Timber.i("brivovikSDK.deviceCellularIP is not empty ${brivovikSDK}.deviceCellularIP ")
                                promise.resolve(brivovikSDK.deviceCellularIP);
                            }
                            else
                            {
                                Timber.i("brivovikSDK.deviceCellularIP is empty ${brivovikSDK}.deviceCellularIP ")
                                promise.reject("PFNOCELLIP","getCelullarIP: Failed to get cellular IP");
                            }
                        }
                        else
                        {
                            Timber.i("brivovikSDK.deviceCellularIP is null ${brivovikSDK}.deviceCellularIP ")
                            promise.reject("PFNOCELLIP","getCelullarIP: Failed to get cellular IP");
                        }
                    }
                    else
                    {
                        Timber.i("getCelullarIP: Authentication not possible ")
                        promise.reject("PFAUTHNOTPOSSIBLE","getCelullarIP: Authentication not possible");
                    }

                }
                else
                {
                    Timber.i("\"getCelullarIP: brivovikSDK is null ")
                    promise.reject("PFNOCELLIP","getCelullarIP: brivovikSDK is null");
                }
            }
        }
        catch (ex : Exception)
        {
            promise.reject("PFNOSDK","getCelullarIP: Failed to get SDK instance");
            Timber.e(ex, "getCelullarIP: Error accessing the BrivovikSDK");
        }
    }

    // Starts SDK authentication against the given url. The promise settles later from the
    // callback: it resolves with the string passed to success, or rejects with PFAUTHFAILED on
    // failure, while status updates are only logged.
    @ReactMethod
    fun authenticate(url: String, promise: Promise) : Unit
    {
        try
        {
            val brivovikSDK = buildSDK();
            brivovikSDK?.authenticate(url, object: IResultCallback
            {
                override fun failure(error: IResultCallback.ErrorType?, errorMessage: String?)
                {
                    Timber.i("BrivovikManager.authenticate received status failure")
                    promise.reject("PFAUTHFAILED","authenticate: authentication failed");
                }

                override fun status(status: String?)
                {
                    Timber.i("BrivovikManager.authenticate received status $status")
                }

                override fun success(vfp: String?)
                {
                    Timber.i("BrivovikManager.authenticate received status success")
                    promise.resolve(vfp);
                }
            });
        }
        catch (ex : Exception)
        {
            promise.reject("PFNOSDK","authenticate: Failed to get SDK instance");
            Timber.e(ex, "authenticate: Error accessing the BrivovikSDK");
        }
    }

    // The anonymous options return the Activity captured when this method ran, even if another
    // Activity becomes current later.
    private fun buildSDK() : BrivovikSDK
    {
        val activity = MainApplication.currentActivity;
        if ( activity == null )
        {
            throw IllegalStateException("No current Activity for BrivovikSDK.")
        }
        else
        {
           return BrivovikSDK( object : BrivovikOptions( )
           {
                override fun getActivity(): Activity {
                    return activity;
                }
           });
        }
    }

    // JavaScript reaches this module under this name.
    override fun getName(): String
    {
        return "BrivovikManager";
    }
}
