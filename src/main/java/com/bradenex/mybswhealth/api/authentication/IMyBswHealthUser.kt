/*
 * Describes mutable user state: token and profile fields shaped like the auth response, plus two
 * nullable selections and a login-type check.
 */
package com.bradenex.mybswhealth.api.authentication

import java.util.Date

/**
 * These properties mirror the fields of MyBswHealthAuthApiResponse one to one.
 */
interface IMyBswHealthUser {
    var csnIdOfSelectedAppointment: String?
    var externalIdOfSelectedPatientCheckingIn: String?

    var authenticationToken: String
    var myBswHealthUserName: String

    fun hasLoginOf(loginTypeName: String) : Boolean

    var tokenType: String

    /**
     * Matches the response's tokenExpiresIn, read from expires_in, a count of seconds.
     */
    var tokenExpiresInSeconds: Int

    var refreshToken: String

    var asClientId: String

    var refreshTokenLifetime: String

    var id: String

    var employeeId: String

    var firstName: String

    var lastName: String

    var emailAddress: String

    var userRoles: String

    var userLogins: String

    var aco: String

    var issued: Date

    var expires: Date
}
