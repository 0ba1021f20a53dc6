/*
 * Wraps one IWPPatient with its optional EpicSubject and an access flag for one screen. Data from
 * the subject is preferred over the wrapped patient's own.
 */
package com.bradenex.mybswhealth.proxies

import com.bradenex.mybswhealth.api.proxyinformation.EpicSubject
import epic.mychart.android.library.api.patient.IWPPatient

/**
 * hasMyChartAccess defaults to false, and a null value also reads as false through hasAccess.
 */
class EpicProxyPatient(val epicProxy: IWPPatient, private val epicSubject: EpicSubject?, private val hasMyChartAccess: Boolean? = false) : IProxyPatient {
    val externalId: String?
    val nickname: String?
    val patientIdTypeExternal: String
    val isSDCVideoVisitEligible: Boolean

    override val patientId: String
        get() = epicProxy.accountId

    override val patientName: String
        get() = epicSubject?.getPatientName() ?: epicProxy.name

    val hasAccess: Boolean
        get() = hasMyChartAccess ?: false

    val isAnEpicSubject: Boolean
        get() = epicSubject?.getRelationshipID()?.isNotBlank() ?: false

    init {
        externalId = epicSubject?.externalId
        patientIdTypeExternal = "EXTERNAL"

        nickname = epicProxy.nickname
        isSDCVideoVisitEligible = epicSubject?.getSameDayVideoInfo()?.isSameDayVideoEligible ?: false
    }
}
