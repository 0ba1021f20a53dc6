package com.bradenex.mybswhealth.api.authentication.services.twistleService

/**
 * The health BFF API over its Retrofit interface.
 */
class MyTwistleApi(private val myTwistleRetrofitApi: IMyTwistleApiRetrofit) : IMyTwistleApi
