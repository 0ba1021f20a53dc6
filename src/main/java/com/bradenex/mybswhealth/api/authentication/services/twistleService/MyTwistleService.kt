package com.bradenex.mybswhealth.api.authentication.services.twistleService

/**
 * App-side service over the health BFF API.
 */
class MyTwistleService(private val myTwistleApi: IMyTwistleApi) : IMyTwistleService
