/*
 * Gives React Native JavaScript, under the module name "TokenManager", a way to read auth tokens
 * and to re-authenticate the signed-in user. The promise-based getToken hands off to a synchronous
 * overload. That overload reads user tokens from UserManager's current user and fetches client
 * tokens live from the auth service, using a client secret decrypted from SecureStorage.
 * refreshUserToken signs in again on the IO dispatcher with the stored credentials, copies the
 * response onto the current user through updateCurrentUser and then settles the promise. The
 * current user held by UserManager is the shared state that both paths read or write.
 */
package com.bradenex.mybswhealth.reactnative

import com.bradenex.mybswhealth.ApiRequestInfo
import com.bradenex.mybswhealth.AppSettings
import com.bradenex.mybswhealth.MainApplication
import com.bradenex.mybswhealth.api.BswApiModule
import com.bradenex.mybswhealth.api.authentication.AuthenticateUserResponse
import com.bradenex.mybswhealth.api.authentication.MyBswHealthAuthApiResponse
import com.bradenex.mybswhealth.api.authentication.UserManager
import com.bradenex.mybswhealth.api.authentication.services.IMyBswHealthAuthService
import com.bradenex.mybswhealth.api.authentication.services.MyBswHealthAuthService
import com.bradenex.mybswhealth.extensions.toWritableMap
import com.bradenex.mybswhealth.storage.SecureStorage
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import se.simbio.encryption.Encryption
import timber.log.Timber

class TokenManagerModule(reactContext: ReactApplicationContext)
    : ReactContextBaseJavaModule(reactContext), CoroutineScope {

    private val myBswHealthAuthService: IMyBswHealthAuthService = MyBswHealthAuthService(BswApiModule().provideMyBswHealthApi())
    /**
     * Each read builds a fresh context of Dispatchers.IO plus a new Job, so coroutines launched
     * from separate reads share no parent and cancelling one leaves the others running.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + Job()

    override fun getName() = "TokenManager"

    @ReactMethod
    fun getToken(tokentype:String, promise:Promise) {
        try {
            // Any exception from the synchronous overload, including one from the client-token
            // request, ends in promise.reject instead of escaping to the bridge.
            promise.resolve(getToken(tokentype))
        }
        catch (e:Throwable) {

            // Logs only when at least one Timber tree is planted.
            if (Timber.treeCount() > 0)
                Timber.e(e, "Error getting token of type: $tokentype ")
            promise.reject(e)
        }
    }

    fun getToken(tokentype:String):String {
        // "user" and "userOrClient" both return the current user's token, and "client" requests a
        // new client token. Any other value, for example "admin", returns the literal
        // "token_error" without throwing, so the JavaScript promise still resolves.
        return when (tokentype) {
            "userOrClient" -> return UserManager.getCurrentUser().authenticationToken
            "client" -> return getClientToken()
            "user" -> return UserManager.getCurrentUser().authenticationToken
            else -> "token_error"
        }
    }


    /***
     * Refreshes the authentication token for the current signed in user
     */
    @ReactMethod
    fun refreshUserToken(promise: Promise): Job {

        // The returned Job lets Kotlin callers wait for or cancel the refresh.
        return CoroutineScope(coroutineContext).launch(Dispatchers.IO) {

            /* Re-authenticate with the stored credentials */
            val deferredResponse = async(Dispatchers.IO) { callRefreshUserToken() }
            val response = deferredResponse.await()

            // The user is updated before the promise resolves, so a token read after resolution
            // sees the new token. On failure the user stays unchanged and the promise is rejected
            // with the API's error code and description.
            if (response.didAuthenticate) {
                updateCurrentUser(response.apiResponse)
                promise.resolve(response.apiResponse.toWritableMap())
            } else {
                promise.reject(response.apiResponse.error, response.apiResponse.errorDescription)
            }
        }
    }

    /**
     * This call is not a suspend function and returns the response directly, so it should run off
     * the main thread, as refreshUserToken does.
     */
    internal fun callRefreshUserToken(): AuthenticateUserResponse {

        return myBswHealthAuthService.authenticateUser(
            SecureStorage.signedInUserName,
            SecureStorage.signedInUserPassword,
            MainApplication.instance,
            AppSettings.getInstallationId())
    }

    /**
     * Overwrites the shared current user's token and profile fields in place with the response
     * values. It then passes the new token to ApiRequestInfo.markLogin.
     */
    internal fun updateCurrentUser(apiResponse: MyBswHealthAuthApiResponse) {

        val currentUser = UserManager.getCurrentUser()
        currentUser.authenticationToken = apiResponse.authToken
        currentUser.tokenType = apiResponse.tokenType
        currentUser.tokenExpiresInSeconds = apiResponse.tokenExpiresIn
        currentUser.refreshToken = apiResponse.refreshToken
        currentUser.asClientId = apiResponse.asClientId
        currentUser.refreshTokenLifetime = apiResponse.refreshTokenLifetime
        currentUser.id = apiResponse.id
        currentUser.employeeId = apiResponse.employeeId
        currentUser.myBswHealthUserName = apiResponse.myBswHealthUserName
        currentUser.lastName = apiResponse.lastName
        currentUser.firstName = apiResponse.firstName
        currentUser.emailAddress = apiResponse.emailAddress
        currentUser.userRoles = apiResponse.userRoles
        currentUser.userLogins = apiResponse.userLogins
        currentUser.issued = apiResponse.issued
        currentUser.expires = apiResponse.expires
        currentUser.aco = apiResponse.aco

        ApiRequestInfo.markLogin(apiResponse.authToken)
    }

    private fun getClientToken():String  {
        // The client secret is decrypted again on every client-token request rather than cached.
        val clientSecret = Encryption.getDefault(
            SecureStorage.byteK,
            SecureStorage.byteS,
            ByteArray(16)).decrypt(SecureStorage.clientS)

        val  clientTokenResponse = myBswHealthAuthService
            .getClientToken(reactApplicationContext.applicationContext, AppSettings.getInstallationId(), clientSecret)
        // On failure the API error and description are logged and an empty string is returned, so
        // a "client" getToken call resolves with "" rather than rejecting.
        return if (clientTokenResponse.didAuthenticate)
            clientTokenResponse.apiResponse.authToken
        else {
            val apiResponse = clientTokenResponse.apiResponse
            val errInfo = "Error: ${apiResponse.error} Error_Description: ${apiResponse.errorDescription}"
            if (Timber.treeCount() > 0)
                Timber.e("Could not get client token: $errInfo")
            ""
        }
    }
}
