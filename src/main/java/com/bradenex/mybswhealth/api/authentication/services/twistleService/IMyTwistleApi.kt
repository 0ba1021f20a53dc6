package com.bradenex.mybswhealth.api.authentication.services.twistleService

/**
 * Calls of the health BFF API.
 */
interface IMyTwistleApi
