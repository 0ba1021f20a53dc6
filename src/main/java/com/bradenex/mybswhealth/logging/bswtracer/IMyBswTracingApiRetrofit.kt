/*
 * Retrofit contract for posting a trace body. The target URL is passed on each call and defaults
 * to the analytics endpoint from remote configuration.
 */
package com.bradenex.mybswhealth.logging.bswtracer

import com.bradenex.mybswhealth.configuration.RemoteConfigManager
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface IMyBswTracingApiRetrofit {
    @Headers("Accept: application/json")
    @POST
    fun logNetworkCall(
        @Url url: String = RemoteConfigManager.configurationData.advancedAnalyticsEndpoint,
        @Body request: BswTraceNetworkRequest
    ): Call<String>
}
