/*
 * Redirects each request to the scheme and host of the URL from getAndylyticsBaseUrl, read fresh
 * on every call, keeping the request's path and query. The port is not copied from that URL, and
 * if the URL can't be parsed the request goes out unchanged.
 */
package com.bradenex.mybswhealth.api

import com.bradenex.mybswhealth.configuration.RemoteConfigManager

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class ChangeableBSWTracerUrlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {

        val newBaseUrl = HttpUrl.parse(RemoteConfigManager.configurationData.getAndylyticsBaseUrl())

        var newRequest: Request = chain.request()

        newBaseUrl?.let {
            // Build new url
            val newUrl = chain.request().url().newBuilder()
                    .scheme(it.scheme())
                    .host(it.url().toURI().host)
                    .build()

            // Build new request
            newRequest = chain.request().newBuilder().url(newUrl).build()
        }

        return chain.proceed(newRequest)
    }
}
