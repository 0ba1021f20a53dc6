/*
 * Builds the Retrofit clients for the app's APIs on top of one shared OkHttp client that logs a
 * summary, traces each call and logs full bodies. authOkHttpClient derives a client for each API
 * type from that base. It adds session headers and then rewrites the request URL to the host that
 * RemoteConfigManager holds for that type. provideMyBswHealthApi and twistleMyBswHealthApi each
 * build a new Retrofit with the shared Gson converter and wrap the generated interface in its API
 * class.
 */
package com.bradenex.mybswhealth.api

import com.bradenex.mybswhealth.ApiRequestInfo
import com.bradenex.mybswhealth.BuildConfig
import com.bradenex.mybswhealth.api.authentication.services.IMyBSWHealthApiRetrofit
import com.bradenex.mybswhealth.api.authentication.services.IMyBswHealthApi
import com.bradenex.mybswhealth.api.authentication.services.MyBswHealthApi
import com.bradenex.mybswhealth.api.authentication.services.twistleService.IMyTwistleApi
import com.bradenex.mybswhealth.api.authentication.services.twistleService.IMyTwistleApiRetrofit
import com.bradenex.mybswhealth.api.authentication.services.twistleService.MyTwistleApi
import com.bradenex.mybswhealth.configuration.RemoteConfigManager
import com.bradenex.mybswhealth.logging.bswtracer.BSWTraceType
import com.bradenex.mybswhealth.logging.bswtracer.BSWTracerManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

class BswApiModule() {

    enum class ApiTypes { Pharmacy, Base, Twistle  }

    private val baseOkHttpClient = buildHttpClientWithLogging()
    /**
     * Dates are read and written in a pattern of weekday, day, month name, year, time and zone
     * name. Lenient mode lets Gson accept JSON that strict parsing would reject.
     */
    private val gson: Gson = GsonBuilder()
        .setDateFormat("EEE, d MMM yyyy HH:mm:ss z")
        .setLenient()
        .create()
    private val gsonConverter = GsonConverterFactory.create(gson)

    private fun authOkHttpClient(type: ApiTypes) : OkHttpClient{
        // newBuilder keeps the base client's settings and interceptors, so the two added here run
        // after the logging and tracing ones on each request.
        return baseOkHttpClient.newBuilder()
                .addInterceptor {chain ->

                    //Importnt to get the most up to date data from ApiRequestInfo on each call
                    with(ApiRequestInfo) {
                        // header replaces any earlier value with the same name, and the
                        // Authorization header is left out while no token is set.
                        val newRequest = chain.request().newBuilder().apply {
                            authenticationToken?.let {
                                header("Authorization", "Bearer $it")
                            }
                            header("bsw-SessionId", sessionId)
                            header("bsw-CorrelationId", correlationId)
                        }.build()

                        chain.proceed(newRequest)
                    }
                }
            .addInterceptor(getInterceptorType(type))
            .build()
    }

    private fun getInterceptorType(type:ApiTypes):Interceptor{
        return when (type){
            ApiTypes.Base -> ChangeableBaseUrlInterceptor()
            ApiTypes.Pharmacy -> ChangeablePharmacyUrlInterceptor()
            ApiTypes.Twistle -> ChangeableTwistleBaseUrlInterceptor()
        }
    }

    fun provideMyBswHealthApi(): IMyBswHealthApi {
        // The base URL is read once here, but the Base interceptor rewrites scheme, host and port
        // on every call, so later config changes still apply.
        val myBswRetrofitApi: IMyBSWHealthApiRetrofit = Retrofit.Builder()
                .baseUrl(RemoteConfigManager.configurationData.baseUrl)
                .addConverterFactory(gsonConverter)
                .client(authOkHttpClient(ApiTypes.Base))
                .build().create(IMyBSWHealthApiRetrofit::class.java)

        return MyBswHealthApi(myBswRetrofitApi)
    }

    fun twistleMyBswHealthApi(): IMyTwistleApi {
        val myBswTwistleRetrofitApi: IMyTwistleApiRetrofit =
            Retrofit.Builder()
                .baseUrl(RemoteConfigManager.configurationData.myBswHealthBffBaseUrl)
                .addConverterFactory(gsonConverter)
                .client(
                    authOkHttpClient(type = ApiTypes.Twistle)
                )
                .build().create(IMyTwistleApiRetrofit::class.java)

        return MyTwistleApi(myBswTwistleRetrofitApi)
    }

    /**
     * shouldBSWTrace defaults to true and the only caller uses that default, so the shared client
     * always includes BswInterceptor.
     */
    private fun buildHttpClientWithLogging(shouldBSWTrace : Boolean = true): OkHttpClient {
        val builder = OkHttpClient.Builder()

        val loggingInterceptorSummary = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
            Timber.tag("Api.OkHttpSummary").i(message)
        })
        loggingInterceptorSummary.level = HttpLoggingInterceptor.Level.BASIC
        builder.addInterceptor(loggingInterceptorSummary)

        if(shouldBSWTrace) {
            builder.addInterceptor(BswInterceptor())
        }

        val loggingInterceptorDetails = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
            Timber.tag("Api.OkHttpDetails").d(message)
        })
        loggingInterceptorDetails.level = HttpLoggingInterceptor.Level.BODY
        builder.addInterceptor(loggingInterceptorDetails)

        // Both timeouts come from build config and are read as milliseconds.
        builder.readTimeout(BuildConfig.API_READ_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
        builder.connectTimeout(BuildConfig.API_CONNECTIVITY_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
        return builder.build()
    }

    class BswInterceptor : Interceptor {

        /**
         * Starts a trace named by the request URL, lets the rest of the chain run, and sends the
         * trace once the response returns; if proceed throws, no trace is sent.
         */
        override fun intercept(chain: Interceptor.Chain?): Response {
            val request = chain?.request()
            val trace = BSWTracerManager.startNewTrace(BSWTraceType.ApiCall(request?.url().toString()))

            val response = chain?.proceed(request!!)

            BSWTracerManager.sendApiCallTrace(trace)

            return response!!
        }
    }
}
