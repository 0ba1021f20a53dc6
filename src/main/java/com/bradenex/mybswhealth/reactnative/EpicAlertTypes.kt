/*
 * Lists Epic alert categories; each constant's name is spelled in lower camel case, such as
 * newMessages or rxRefillsDue, so the name string matches that spelling exactly.
 */
package com.bradenex.mybswhealth.reactnative

enum class EpicAlertTypes {
    unknown,
    autoPayErrors,
    balanceDue,
    fastPassOffer,
    healthReminders,
    inpatientLabs,
    newBillingLetters,
    newBillingStatements,
    newInsuranceInvoices,
    newMessages,
    outpatientLabs,
    passwordExpire,
    proxyAccessExpiration,
    rxRefillsDue,
    telemedicine,
    upcomingAppointments,
    updateNotificationPreferences,
    visitSummary,
}
