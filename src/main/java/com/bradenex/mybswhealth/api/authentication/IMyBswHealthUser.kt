package com.bradenex.mybswhealth.api.authentication

import java.util.Date

/**
 * These setters mirror the fields of MyBswHealthAuthApiResponse one to one.
 */
interface IMyBswHealthUser {
    var csnIdOfSelectedAppointment: String
    var externalIdOfSelectedPatientCheckingIn: String

    var authenticationToken: String
    var myBswHealthUserName: String

    fun hasLoginOf(loginTypeName: String) : Boolean

    fun setTokenType(tokenType: String)

    /**
     * Takes seconds, matching the response's expires_in value.
     */
    fun setTokenExpiresInSeconds(tokenExpiresInSeconds: Int)

    fun setRefreshToken(refreshToken: String)

    fun setAsClientId(asClientId: String)

    fun setRefreshTokenLifetime(refreshTokenLifetime: String)

    fun setId(id: String)

    fun setEmployeeId(employeeId: String)

    fun setFirstName(firstName: String)

    fun setLastName(lastName: String)

    fun setEmailAddress(emailAddress: String)

    fun setUserRoles(userRoles: String)

    /**
     * Roles and logins arrive as single strings, not lists.
     */
    fun setUserLogins(userLogins: String)

    fun setAco(aco: String)

    fun setIssued(issued: Date)

    fun setExpires(expires: Date)
}
