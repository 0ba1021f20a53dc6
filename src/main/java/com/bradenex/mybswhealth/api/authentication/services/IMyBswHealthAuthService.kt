/*
 * Declares the high-level auth operations, which take plain strings and a nullable Context, return
 * an AuthenticateUserResponse and report other outcomes by exception.
 */
package com.bradenex.mybswhealth.api.authentication.services

import android.content.Context
import com.bradenex.mybswhealth.api.authentication.AuthenticateUserResponse
import java.io.IOException

interface IMyBswHealthAuthService {
    fun authenticateUser(userName: String, password: String, applicationContext: Context?, deviceId: String): AuthenticateUserResponse
    @Throws(IOException::class)
    fun getClientToken(applicationContext: Context?, deviceId: String, clientSecret: String): AuthenticateUserResponse
}
