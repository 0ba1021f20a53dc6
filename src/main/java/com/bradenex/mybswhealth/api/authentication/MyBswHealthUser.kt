/*
 * Holds a signed-in user's token and profile fields behind IMyBswHealthUser, with defaults of
 * empty, zero, null or the current time so a blank user can be built. Two private strings are
 * derived once from constructor values, and login checks search the userLogins text.
 */
package com.bradenex.mybswhealth.api.authentication

import com.bradenex.mybswhealth.api.evisit.EvisitEligibilityResponseV1
import java.util.Date

data class MyBswHealthUser (
		override var authenticationToken: String = "",
		override var tokenType: String = "",
		override var tokenExpiresInSeconds: Int = 0,
		override var refreshToken: String = "",
		override var asClientId: String = "",
		override var refreshTokenLifetime: String = "",
		override var id: String = "",
		override var employeeId: String = "",
		override var myBswHealthUserName: String = "",
		override var lastName: String = "",
		override var firstName: String = "",
		override var emailAddress: String = "",
		override var userRoles: String = "",
		override var userLogins: String = "",
		override var issued: Date = Date(),
		override var expires: Date = Date(),
		override var aco: String = "",
		val zipnosisEvisitInfo: EvisitEligibilityResponseV1? = null,
		override var externalIdOfSelectedPatientCheckingIn: String? = null,
		override var csnIdOfSelectedAppointment: String? = null,
		val covidVaccineExternalId: String? = null

): IMyBswHealthUser{

	/**
	 * Set once at construction and, as a body property, left out of equals, hashCode and copy;
	 * later changes to firstName, lastName or authenticationToken do not update these.
	 */
	private var fullName = "$firstName $lastName"
	private var authorizationString = "Bearer $authenticationToken"

	/**
	 * A plain substring test, so "Pass" also matches a userLogins value of "Password,Sso".
	 */
	override fun hasLoginOf(loginTypeName: String) = userLogins.contains(loginTypeName)
}
