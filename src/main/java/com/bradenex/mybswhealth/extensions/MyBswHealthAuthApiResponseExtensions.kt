/*
 * Copies an authentication response into a React Native WritableMap, putting each field as a
 * string under a fixed key. The issued and expires values are converted with toString, and the
 * other values are passed through as they are.
 */
package com.bradenex.mybswhealth.extensions

import com.bradenex.mybswhealth.api.authentication.MyBswHealthAuthApiResponse
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

fun MyBswHealthAuthApiResponse.toWritableMap(): WritableMap {
    var writableMap = Arguments.createMap()
    writableMap.putString("accessToken", this.authToken)
    writableMap.putString("refreshToken", this.refreshToken)
    writableMap.putString("accessTokenExpiration", this.issued.toString())
    writableMap.putString("refreshTokenExpiration", this.expires.toString())
    writableMap.putString("userName", this.myBswHealthUserName)
    writableMap.putString("givenName", this.firstName)
    writableMap.putString("surname", this.lastName)
    writableMap.putString("email", this.emailAddress)
    writableMap.putString("roles", this.userRoles)
    writableMap.putString("logins", this.userLogins)
    writableMap.putString("id", this.id)
    writableMap.putString("epid", this.employeeId)
    writableMap.putString("aco", this.aco)
    return writableMap
}
