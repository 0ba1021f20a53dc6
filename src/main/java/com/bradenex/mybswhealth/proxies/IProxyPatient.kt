/*
 * Name and id that every proxy patient exposes; BaseProxiesHelper is bounded by it.
 */
package com.bradenex.mybswhealth.proxies

interface IProxyPatient {
    val patientName: String
    val patientId: String
}
