/*
 * Pairs a success flag with the full parsed auth response.
 */
package com.bradenex.mybswhealth.api.authentication

class AuthenticateUserResponse(
    val didAuthenticate: Boolean,
    val apiResponse: MyBswHealthAuthApiResponse
)
