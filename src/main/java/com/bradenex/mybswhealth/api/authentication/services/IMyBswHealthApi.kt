/*
 * Declares the two token endpoints at request-object level: each takes a request and returns a
 * Retrofit Call that has not run yet, yielding the raw auth response.
 */
package com.bradenex.mybswhealth.api.authentication.services

import com.bradenex.mybswhealth.api.authentication.AuthenticateUserRequest
import com.bradenex.mybswhealth.api.authentication.GetClientTokenRequest
import com.bradenex.mybswhealth.api.authentication.MyBswHealthAuthApiResponse
import retrofit2.Call

interface IMyBswHealthApi {
    fun authenticateUser(authenticateUserRequest: AuthenticateUserRequest): Call<MyBswHealthAuthApiResponse>
    fun getClientToken(getClientTokenRequest: GetClientTokenRequest): Call<MyBswHealthAuthApiResponse>
}
