/*
 * Names the screens whose access EpicProxiesHelper can check; Unknown, Questionnaire, ECheckIn and
 * Insurance get null there.
 */
package com.bradenex.mybswhealth.mychart

enum class MyChartScreenName {
    Appointments,
    Billing,
    HealthSummary,
    Medications,
    Messages,
    NewMessage,
    TestResults,
    Questionnaire,
    HealthReminders,
    EpicEvisit,
    Unknown,
    Questionnaires,
    EpicEvisitProxy,
    Letters,
    TrackMyHealth,
    ECheckIn,
    Insurance
}
