package com.bradenex.mybswhealth.api.authentication.services.twistleService

/**
 * Retrofit interface of the health BFF API (myBswHealthBffBaseUrl).
 */
interface IMyTwistleApiRetrofit
