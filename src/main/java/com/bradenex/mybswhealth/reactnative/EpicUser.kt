/*
 * Holds a patient's login name, external ID and ID type, and copies them into a React Native
 * bridge map.
 */
package com.bradenex.mybswhealth.reactnative

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

data class EpicUser(val myChartUserName: String,
                    val externalPatientId: String,
                    val externalPatientIdType: String) {

    /**
     * Each map key matches its property name, so JavaScript reads the same field names.
     */
    fun toWritableMap(): WritableMap {
        val userMap = Arguments.createMap()
        userMap.putString("myChartUserName", myChartUserName)
        userMap.putString("externalPatientId", externalPatientId)
        userMap.putString("externalPatientIdType", externalPatientIdType)
        return userMap
    }

}
