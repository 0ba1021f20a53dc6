/*
 * Bridges sign-in work between JavaScript and native code: it hands out client or user tokens,
 * records the user JavaScript reports as logged in, starts the idle timer and drives the MyChart
 * login. The MyChart login is asynchronous. loginToMyChart stores its promise in mPromise and
 * passes this object to WPAPIAuthentication.login as listener. The outcome then arrives through an
 * onActivityResult override, which settles the promise via setMyChartLoginStatus and clears it.
 * UserManager.currentUser holds the user state read by the token lookup and the idle-timer check.
 */
package com.bradenex.mybswhealth.reactnative

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentManager
import com.bradenex.mybswhealth.AppSettings
import com.bradenex.mybswhealth.api.BswApiModule
import com.bradenex.mybswhealth.api.authentication.AuthenticateUserResponse
import com.bradenex.mybswhealth.api.authentication.MyBswHealthAuthApiResponse
import com.bradenex.mybswhealth.api.authentication.MyBswHealthUser
import com.bradenex.mybswhealth.api.authentication.UserManager
import com.bradenex.mybswhealth.api.authentication.services.MyBswHealthAuthService
import com.bradenex.mybswhealth.logging.bswtracer.BSWTracerManager
import com.bradenex.mybswhealth.storage.SecureStorage
import com.bradenex.mybswhealth.timeout.MyBswIdleTimer
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap
import epic.mychart.android.library.api.authentication.WPAPIAuthentication
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import se.simbio.encryption.Encryption
import timber.log.Timber

class SignInManager(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), ActivityEventListener, WPAPIAuthentication.IWPOnLoginListener, CoroutineScope {
    /**
     * Holds only the latest MyChart login's promise, and is set to null once settled, so any later
     * result resolves nothing.
     */
    private var mPromise: Promise? = null
    private var startTimeMyChart: Long = 0
    private var myBswHealthAuthService: MyBswHealthAuthService = MyBswHealthAuthService(BswApiModule().provideMyBswHealthApi())


    /**
     * This code will run in ||Dispatchers.IO|| pool of threads
     */
    override val coroutineContext: CoroutineContext
        get() {
            return Dispatchers.IO;
        }

    /**
     * Registers for Activity results through the React context so the four-argument
     * onActivityResult receives them.
     */
    init {
        reactContext.addActivityEventListener(this);
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        // The login calls this later, from its own callback, so nothing thrown here would reach
        // the catch in loginToMyChart: the promise is rejected here when no Activity is current.
        val activity = currentActivity
        if (activity == null) {
            mPromise?.reject("com.mybswhealth.signin.logintomychart.noactivity", "MyChart Login failed.")
            mPromise = null
            return
        }
        activity.startActivityForResult(intent, requestCode)
    }

    override fun getSupportFragmentManager(): FragmentManager {
        TODO("Does not need to be implemented");
    }

    /**
     * Handles only MY_CHART_REQUEST_CODE. RESULT_OK reports success, and a continue-login result
     * leaves the promise pending. Any other code reports failure, with domain, code and message
     * taken from the Intent's login result when it carries extras, and generic values otherwise.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == MY_CHART_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
// MyChart backend returned success
                setMyChartLoginStatus(true)
            } else if (resultCode == WPAPIAuthentication.WP_RESULT_CONTINUE_LOGIN) {
// Continue-login results are not reported back to the promise
            } else if (data != null && data.extras != null) {
                val loginResult = WPAPIAuthentication.getLoginResult(data)
                val errorMessage = loginResult.getErrorMessage(context)
                setMyChartLoginStatus(false, MyChartLoginError(loginResult.name, resultCode, errorMessage))
            } else {
// Failed to authenticate into MyChart without any result details
                setMyChartLoginStatus(false)
            }
        }
    }

    /**
     * Both outcomes resolve rather than reject, so JavaScript must read the succeeded flag. For
     * example, a failure without details resolves with succeeded false and an error of domain
     * com.mybswhealth.mychart.login.failed, code 0. Clearing mPromise makes a second result for
     * the same login a no-op.
     */
    private fun setMyChartLoginStatus(isMyChartSuccess: Boolean, error: MyChartLoginError? = null) {
        if (isMyChartSuccess) {
            val response = WritableNativeMap()
            response.putBoolean("succeeded", true)
            mPromise?.resolve(response)
        } else {
            val errorMap = WritableNativeMap()
            val response = WritableNativeMap()
            response.putBoolean("succeeded", false)
            if (error != null) {
                errorMap.putString("domain", error.domain)
                errorMap.putInt("code", error.code)
                errorMap.putString("description", error.description)
            } else {
                errorMap.putString("domain", "com.mybswhealth.mychart.login.failed")
                errorMap.putInt("code", 0)
                errorMap.putString("description", "MyChart Login failed.")
            }
            response.putMap("error", errorMap)
            mPromise?.resolve(response)
        }
        mPromise = null
    }

    /**
     * Returns the React application context, which onActivityResult also uses to build the login
     * error message.
     */
    override fun getContext(): Context {
        return reactContext
    }

    private fun updateCurrentUser(authResponse: MyBswHealthAuthApiResponse) {
        Timber.i("Login in sign in manager :: user roles ${authResponse.userRoles}")
        UserManager.currentUser = MyBswHealthUser(authResponse.authToken,
                authResponse.tokenType,
                authResponse.tokenExpiresIn,
                authResponse.refreshToken,
                authResponse.asClientId,
                authResponse.refreshTokenLifetime,
                authResponse.id,
                authResponse.employeeId,
                authResponse.myBswHealthUserName,
                authResponse.lastName, authResponse.firstName,
                authResponse.emailAddress,
                authResponse.userRoles,
                authResponse.userLogins,
                authResponse.issued,
                authResponse.expires,
                authResponse.aco)
    }


    /**
     * Resolves with the token for client, user or userOrClient, and with the literal token_error
     * for any other type. An exception from the lookup, such as a failed decrypt, rejects the
     * promise instead.
     */
    @ReactMethod
    fun getToken(tokenType: String, promise: Promise) {
        try {
            val token = getToken(tokenType)
            promise.resolve(token)
        } catch (e: Throwable) {
            Timber.e(e, "Error getting token of type: $tokenType ")
            promise.reject(e)
        }
    }

    private fun getToken(tokenType: String): String {
        return when (tokenType) {
            "client" -> {
                getClientToken()
            }
            "user" -> {
                UserManager.currentUser.authenticationToken
            }
            "userOrClient" -> {
                UserManager.currentUser.authenticationToken
            }
            else -> "token_error"
        }
    }

    /**
     * Decrypts the stored client secret with keys from SecureStorage, then waits on the calling
     * thread for the auth service's client token for this installation id. An unsuccessful
     * response is logged with its error and description and yields an empty string, which the
     * bridge method still resolves.
     */
    private fun getClientToken(): String {
// create Encryption instance, requires the key, salt and an IV as arguments
        val encryptor = Encryption.getDefault(SecureStorage.byteK, SecureStorage.byteS, ByteArray(16))

// decrypt the stored client secret
        val clientSecret = encryptor.decrypt(SecureStorage.clientS)
        val response: AuthenticateUserResponse = myBswHealthAuthService.getClientToken(reactApplicationContext.applicationContext, AppSettings.getInstallationId(), clientSecret)
        return if (response.didAuthenticate) {
            response.apiResponse.authToken
        } else {
            val errorMessage = "Error: " + response.apiResponse.error + " Error_Description: " + response.apiResponse.errorDescription
            Timber.e("Could not get client token: " + errorMessage)
            ""
        }
     }

    /**
     * The promise is stored before login starts so the result callbacks can settle it; only an
     * exception thrown while starting the login is rejected here.
     */
    @ReactMethod
    fun loginToMyChart(user: String, userPassword: String, promise: Promise) {
        mPromise = promise
        try {
             loginIntoMyChart(user, userPassword)
        } catch (ex: Exception) {
            promise.reject("com.mybswhealth.signin.logintomychart.noactivity", "MyChart Login failed.")
        }
    }

    /**
     * Replaces UserManager.currentUser with a user built only from the profile fields JavaScript
     * passes, leaving the token fields to the constructor's defaults, then records the login start
     * for tracing.
     */
    @ReactMethod
    fun loggedInUser(userName: String, givenName: String, surname: String, email: String, roles: String, logins: String, aco: String, epid: String) {
        UserManager.currentUser = MyBswHealthUser(
                employeeId = epid,
                myBswHealthUserName = userName,
                lastName = surname,
                firstName = givenName,
                emailAddress = email,
                userRoles = roles, userLogins = logins, aco = aco);

        BSWTracerManager.userLoginStart(userName)
    }

    /**
     * Starts the idle timer only for a logged-in user whose logins don't include MyChart; a false
     * flag or a MyChart user does nothing.
     */
    @ReactMethod
    fun isLoggedIn(isUserLoggedIn: Boolean) {
        if (isUserLoggedIn && !UserManager.currentUser.hasLoginOf("MyChart")) {
            MyBswIdleTimer.startTimer()
        }
    }

    /**
     * Records the UTC start time in milliseconds, then starts the login under
     * MY_CHART_REQUEST_CODE, the code onActivityResult matches on.
     */
    private fun loginIntoMyChart(user: String, userPassword: String) {
        val now = DateTime.now(DateTimeZone.UTC);
        startTimeMyChart = now.millis
        WPAPIAuthentication.login(this, user, userPassword, MY_CHART_REQUEST_CODE)
    }

    /**
     * For any request code other than 16845, a false termsConditionsWorkflowComplete extra or a
     * TermsConditionsDeclined login result resolves the pending promise as a failure with code
     * 6002. A missing extra defaults to true, and a null Intent leaves both values null, so
     * nothing is reported.
     */
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != 16845) {

            // The Intent may carry a boolean extra indicating whether or not
            // the user accepted the terms and conditions; the result code is not used.
            val isTermsAccepted = data?.getBooleanExtra("termsConditionsWorkflowComplete", true);
            val loginResult = data
                    ?.getStringExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT")

            // If the terms weren't accepted then they should be considered rejected.
            if (isTermsAccepted == false || loginResult == "TermsConditionsDeclined") {
                // The user declined or didn't accept the terms
                setMyChartLoginStatus(false, MyChartLoginError("TERMS_CONDITIONS_DECLINED", 6002, "TERMS_CONDITIONS_DECLINED"))
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {}
    override fun getName(): String {
        return "SignInManager";
    }

    companion object {
        /**
         * Request code that links the MyChart login to its result in onActivityResult.
         */
        private const val MY_CHART_REQUEST_CODE = 12345
    }
}
