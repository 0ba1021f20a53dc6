/*
 * Holds a grant type, user name, password, client id and device id.
 */
package com.bradenex.mybswhealth.api.authentication

data class AuthenticateUserRequest(
    val grantType: String,
    val userName: String,
    val password: String,
    val clientId: String,
    val deviceId: String
)
