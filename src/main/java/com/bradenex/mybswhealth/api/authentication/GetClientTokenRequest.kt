/*
 * Like the user request, but a client secret replaces the user name and password.
 */
package com.bradenex.mybswhealth.api.authentication

data class GetClientTokenRequest(
    val grantType: String,
    val clientSecret: String,
    val clientId: String,
    val deviceId: String
)
