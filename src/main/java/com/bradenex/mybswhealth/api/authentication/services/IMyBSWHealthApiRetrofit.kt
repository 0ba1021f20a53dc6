package com.bradenex.mybswhealth.api.authentication.services

import com.bradenex.mybswhealth.api.authentication.MyBswHealthAuthApiResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The auth API's token endpoint: a form-encoded OAuth token request for a user (grant type
 * "password") or for the app itself (grant type "client_credentials").
 */
interface IMyBSWHealthApiRetrofit {
    @FormUrlEncoded
    @POST("token")
    fun authenticateUser(
        @Field("grant_type") grantType: String,
        @Field("username") userName: String,
        @Field("password") password: String,
        @Field("client_id") clientId: String,
        @Field("device_id") deviceId: String
    ): Call<MyBswHealthAuthApiResponse>

    @FormUrlEncoded
    @POST("token")
    fun getClientToken(
        @Field("grant_type") grantType: String,
        @Field("client_secret") clientSecret: String,
        @Field("client_id") clientId: String,
        @Field("device_id") deviceId: String
    ): Call<MyBswHealthAuthApiResponse>
}
