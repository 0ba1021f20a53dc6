/*
 * Models the auth JSON reply, which holds either a token with a user profile or an OAuth error
 * pair, and Gson reads it through the SerializedName keys. The predicates sort the error pair into
 * bad credentials, lockout and two duplicate-user cases. toJson writes the object back out with
 * the same keys.
 */
package com.bradenex.mybswhealth.api.authentication

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Every parameter has a default, so a no-argument constructor exists and keys missing from the
 * JSON keep these values.
 */
data class MyBswHealthAuthApiResponse(
    val error: String = "",
    @SerializedName("error_description")
    val errorDescription: String = "",
    @SerializedName("access_token")
    val authToken: String = "",
    @SerializedName("token_type")
    val tokenType: String = "",
    @SerializedName("expires_in")
    val tokenExpiresIn: Int = 0,
    @SerializedName("refresh_token")
    val refreshToken: String = "",
    @SerializedName("as:client_id")
    val asClientId: String = "",
    @SerializedName("RefreshTokenLifeTime")
    val refreshTokenLifetime: String = "",
    @SerializedName("Id")
    val id: String = "",
    @SerializedName("EPID")
    val employeeId: String = "",
    @SerializedName("userName")
    val myBswHealthUserName: String = "",
    @SerializedName("Surname")
    val lastName: String = "",
    @SerializedName("GivenName")
    val firstName: String = "",
    @SerializedName("Email")
    val emailAddress: String = "",
    @SerializedName("Roles")
    val userRoles: String = "",
    @SerializedName("Logins")
    val userLogins: String = "",
    @SerializedName(".issued")
    val issued: Date = Date(),
    @SerializedName(".expires")
    val expires: Date = Date(),
    @SerializedName("ACO")
    val aco: String = ""
) {
    // Gson may leave these null despite the non-null types
    fun hasNoError(): Boolean = error.isNullOrBlank() && errorDescription.isNullOrBlank()

    /**
     * True for invalid_grant with any of three credential-failure descriptions, all compared
     * ignoring case; for example, INVALID_GRANT with authenticationfailed matches.
     */
    fun isAuthenticationError(): Boolean = (error.equals("invalid_grant", ignoreCase = true) &&
            (errorDescription.equals("The user name or password is not correct.", ignoreCase = true) ||
                    errorDescription.equals("AuthenticationFailed", ignoreCase = true))) ||
            (error.equals("invalid_grant", ignoreCase = true) &&
                    errorDescription.equals("The user name or password is incorrect.", ignoreCase = true))

    /**
     * Unlike its neighbours, this compares the description case-sensitively, so only the exact
     * text matches.
     */
    fun isUserLockedOutError(): Boolean = error.equals("invalid_grant", ignoreCase = true) && errorDescription.equals("The user is locked out.")

    fun isPossibleDuplicateUser(): Boolean = error.equals("invalid_grant", ignoreCase = true) && errorDescription.equals("possible duplicate user", ignoreCase = true)

    /**
     * Both duplicate-user checks need invalid_grant plus their own description, so at most one is
     * true at a time.
     */
    fun isFCDuplicateUser(): Boolean = error.equals("invalid_grant", ignoreCase = true) && errorDescription.equals("fc duplicate user found", ignoreCase = true)

    fun toJson(): String {
        // A default Gson uses the SerializedName keys and leaves out null fields.
        val gson = Gson()
        return gson.toJson(this, MyBswHealthAuthApiResponse::class.java)
    }
}
