/*
 * Adapts request objects to the Retrofit interface by unpacking each into positional arguments; it
 * returns the Call without executing it, so the caller decides when and on which thread it runs.
 */
package com.bradenex.mybswhealth.api.authentication.services

import com.bradenex.mybswhealth.api.authentication.AuthenticateUserRequest
import com.bradenex.mybswhealth.api.authentication.GetClientTokenRequest
import com.bradenex.mybswhealth.api.authentication.MyBswHealthAuthApiResponse
import retrofit2.Call

class MyBswHealthApi(private val myBswRetrofitApi: IMyBSWHealthApiRetrofit) : IMyBswHealthApi {
    override fun authenticateUser(authenticateUserRequest: AuthenticateUserRequest): Call<MyBswHealthAuthApiResponse> {
        // Arguments pass by position, so this order alone decides which field fills each Retrofit
        // parameter; the client-token call sends no user name or password.
        return myBswRetrofitApi.authenticateUser(
            authenticateUserRequest.grantType,
            authenticateUserRequest.userName,
            authenticateUserRequest.password,
            authenticateUserRequest.clientId,
            authenticateUserRequest.deviceId
        )
    }

    override fun getClientToken(getClientTokenRequest: GetClientTokenRequest): Call<MyBswHealthAuthApiResponse> {
       return myBswRetrofitApi.getClientToken(
            getClientTokenRequest.grantType,
            getClientTokenRequest.clientSecret,
            getClientTokenRequest.clientId,
            getClientTokenRequest.deviceId
        )
    }
}
