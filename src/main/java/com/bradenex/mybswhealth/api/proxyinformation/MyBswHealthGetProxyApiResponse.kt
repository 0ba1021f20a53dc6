/*
 * Holds the list of EpicSubject entries read from the response's AccessList JSON key.
 */
package com.bradenex.mybswhealth.api.proxyinformation

import com.google.gson.annotations.SerializedName

public data class MyBswHealthGetProxyApiResponse(@SerializedName("AccessList") public val accessList: List<EpicSubject> = listOf())
