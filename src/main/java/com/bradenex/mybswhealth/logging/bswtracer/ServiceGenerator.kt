/*
 * Creates Retrofit services for the tracer endpoint from one shared builder. The builder is set up
 * when the object is first used, so the base URL from RemoteConfigManager is read only once. Its
 * client logs full request and response bodies through Timber.
 */
package com.bradenex.mybswhealth.logging.bswtracer

import com.bradenex.mybswhealth.api.ChangeableBSWTracerUrlInterceptor
import com.bradenex.mybswhealth.configuration.RemoteConfigManager
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

object ServiceGenerator {
    private val httpClient = OkHttpClient.Builder()
    /**
     * Properties initialize top to bottom, so httpClient must be declared above this builder,
     * which uses it through getClientWithLogging.
     */
    private val builder = Retrofit.Builder()
            .baseUrl(RemoteConfigManager.configurationData.getAndylyticsBaseUrl())
            .client(getClientWithLogging())
            .addConverterFactory(GsonConverterFactory.create())

    private fun getClientWithLogging(): OkHttpClient {
        // create a logging interceptor
        val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> Timber.tag("BswTrace.OkHttpDetails").v(message) })
        logging.level = HttpLoggingInterceptor.Level.BODY

        httpClient.addInterceptor(logging)
        httpClient.addInterceptor(ChangeableBSWTracerUrlInterceptor())

        return httpClient.build()
    }

    fun <S> createService(serviceClass: Class<S>): S {
        return builder.build().create(serviceClass)
    }
}
