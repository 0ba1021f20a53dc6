/*
 * Runs the password grant and the client-credentials grant through one pipeline: verify
 * connectivity, build the request with a fixed client id, execute the Retrofit call synchronously,
 * then map the response to an AuthenticateUserResponse or an exception. A 2xx response succeeds
 * only with a body that carries no error; otherwise the error body is parsed, and only an
 * authentication error comes back as a failed result instead of an exception.
 */
package com.bradenex.mybswhealth.api.authentication.services

import android.content.Context
import com.bradenex.mybswhealth.BuildConfig
import com.bradenex.mybswhealth.api.authentication.AuthenticateUserRequest
import com.bradenex.mybswhealth.api.authentication.AuthenticateUserResponse
import com.bradenex.mybswhealth.api.authentication.GetClientTokenRequest
import com.bradenex.mybswhealth.api.authentication.MyBswHealthAuthApiResponse
import com.bradenex.mybswhealth.api.exceptions.MyBswDeserializationException
import com.bradenex.mybswhealth.api.exceptions.MyBswDuplicateUserException
import com.bradenex.mybswhealth.api.exceptions.MyBswFCDuplicateUserException
import com.bradenex.mybswhealth.api.exceptions.MyBswHostNotReachableException
import com.bradenex.mybswhealth.api.exceptions.MyBswUnexpectedResponseException
import com.bradenex.mybswhealth.api.exceptions.MyBswUnknownAuthException
import com.bradenex.mybswhealth.api.exceptions.MyBswUserLockedOutException
import com.bradenex.mybswhealth.configuration.RemoteConfigManager
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.IOException
import java.net.SocketTimeoutException
import okhttp3.ResponseBody
import retrofit2.Response

class MyBswHealthAuthService(private var authApi: IMyBswHealthApi) : IMyBswHealthAuthService {
    private val AUTH_SUCCESS = true
    private var AUTH_FAILED = false
    /**
     * It holds no state between calls, since each probe gets a new ReachabilityInfo.
     */
    private val connectivityService = ConnectivityService()

    override fun authenticateUser(
        userName: String,
        password: String,
        applicationContext: Context?,
        deviceId: String
    ): AuthenticateUserResponse {
        // Throws before any request is built if the device is offline or the API host does not
        // accept a socket within the configured timeout.
        verifyConnectivity(applicationContext)

        val authApiRequest = AuthenticateUserRequest("password", userName, password, "MyBSWHealth.Mobile", deviceId)

        lateinit var httpResponse: Response<MyBswHealthAuthApiResponse>
        try {
            // execute() blocks the calling thread for the whole round trip; IOExceptions other
            // than a timeout are not mapped here and reach the caller.
            httpResponse = authApi.authenticateUser(authApiRequest).execute()
        } catch (e: SocketTimeoutException) {
            throw MyBswHostNotReachableException("Retrofit auth call timed out.", e)
        } catch (e: JsonSyntaxException) {
            // Here the failure comes from converting the response body, so it is reported as a
            // deserialization failure.
            throw MyBswDeserializationException("Unable to deserialize auth response.", e)
        }

        // isSuccessful covers status 200 to 299; any other status, such as 400 or 401, goes to the
        // error-body parser.
        return if (httpResponse.isSuccessful)
            parseHttpResponseSuccess(httpResponse)
        else
            parseHttpResponseError(httpResponse)
    }

    @Throws(IOException::class)
    override fun getClientToken(applicationContext: Context?, deviceId: String,clientSecret: String): AuthenticateUserResponse {

        verifyConnectivity(applicationContext)
        val authApiRequest = GetClientTokenRequest(
            "client_credentials",
            clientSecret,
            "MyBSWHealth.Mobile",
            deviceId)

        lateinit var httpResponse: Response<MyBswHealthAuthApiResponse>
        try {
            httpResponse = authApi.getClientToken(authApiRequest).execute()
        } catch (e: SocketTimeoutException) {
            throw MyBswHostNotReachableException("Retrofit getClientToken call timed out.", e)
        } catch (e: JsonSyntaxException) {
            throw MyBswDeserializationException("Unable to deserialize getClientToken response.", e)
        }
        return if (httpResponse.isSuccessful)
            parseHttpResponseSuccess(httpResponse)
        else
            parseHttpResponseError(httpResponse)
    }

    private fun verifyConnectivity(applicationContext: Context?) {
        // A new ReachabilityInfo is built on each call, so each probe gets its own unconnected
        // socket; the configured base URL is reduced to a bare host name there.
        val reachabilityInfo = ReachabilityInfo(RemoteConfigManager.configurationData.baseUrl, BuildConfig.API_DEFAULT_PORT, BuildConfig.API_CONNECTIVITY_TIMEOUT)
        connectivityService.verifyConnectivity(applicationContext, reachabilityInfo)
    }

    private fun parseHttpResponseSuccess(httpResponse: Response<MyBswHealthAuthApiResponse>): AuthenticateUserResponse {
        val response = httpResponse.body()
        if (response != null) {
            // A 2xx body can still carry an error field, so success needs both the status and
            // hasNoError().
            if (response.hasNoError()) {
                return AuthenticateUserResponse(AUTH_SUCCESS, response)
            } else {
                throw MyBswUnexpectedResponseException("error = ${response.error}; error_description = ${response.errorDescription}")
            }
        }

        // Reached when no body was produced, for example on a 204 response.
        throw MyBswDeserializationException("Raw Response = ${httpResponse.raw()?.toString() ?: "null"}")
    }

    private fun convertToApiError(responseBody: ResponseBody?): MyBswHealthAuthApiResponse {
        // string() reads and consumes the body, so it can be called only once; a null error body
        // gives null json.
        val json = responseBody?.string()
        val myBswResponse: MyBswHealthAuthApiResponse? = try {
            Gson().fromJson(json, MyBswHealthAuthApiResponse::class.java)
        } catch (e: JsonSyntaxException) {
            throw MyBswDeserializationException("Unable to deserialize auth error response.", e)
        }
        // Gson returns null for null or empty input, and that case lands here, not in the catch
        // above.
        return myBswResponse ?: throw MyBswUnknownAuthException("An authentication response was not returned. Returned Response = null")
    }

    private fun parseHttpResponseError(httpResponse: Response<MyBswHealthAuthApiResponse>): AuthenticateUserResponse {
        val response = convertToApiError(httpResponse.errorBody())
        // The checks run in this order and the first match wins; only the authentication error
        // returns a value, carrying AUTH_FAILED, and every other case throws.
        if (response.isAuthenticationError()) {
            return AuthenticateUserResponse(AUTH_FAILED, response)
        } else if (response.isUserLockedOutError()) {
            throw MyBswUserLockedOutException("User Account Has Been Locked")
        }else if (response.isPossibleDuplicateUser()) {
            throw MyBswDuplicateUserException("possible duplicate user")
        }
        else if (response.isFCDuplicateUser()) {
            throw MyBswFCDuplicateUserException("fc duplicate user found")
        } else {
            throw MyBswUnknownAuthException("An authentication response was not returned. Returned Response = ${response.toJson()}")
        }
    }
}
