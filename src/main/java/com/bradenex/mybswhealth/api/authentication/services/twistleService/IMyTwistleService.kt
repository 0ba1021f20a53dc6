package com.bradenex.mybswhealth.api.authentication.services.twistleService

/**
 * App-side service over the health BFF API.
 */
interface IMyTwistleService
