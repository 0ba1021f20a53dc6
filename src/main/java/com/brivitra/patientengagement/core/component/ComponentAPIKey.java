/*
 * One constant per component API. ComponentAPIProvider stores APIs in an EnumMap, so adding a
 * constant needs no other change there. A key that is never registered makes
 * ComponentAPIProvider.get return null.
 */
package com.brivitra.patientengagement.core.component;

/**
 * The keys under which component APIs are registered with {@link ComponentAPIProvider}.
 */
public enum ComponentAPIKey {
    Application,
    Appointment,
    Authentication,
    CareTeam,
    DeepLinkManager,
    Education,
    HappeningSoon,
    HappyTogether,
    HappyTogetherOrgPopup,
    HealthSummaryBridging,
    HomePage,
    InfectionControl,
    Medications,
    MedicationsBridging,
    Messages,
    MyChartNow,
    MyChartRef,
    NativeMessages,
    PreventiveCare,
    ProblemList,
    Questionnaires,
    QuestionnairesBridging,
    ShareEverywhere,
    TestResultDetail,
    TestResults,
    ToDo,
    TrackMyHealth,
    UpcomingOrders
}
