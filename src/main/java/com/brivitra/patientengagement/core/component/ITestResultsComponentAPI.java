/*
 * Declares inpatient and outpatient access checks and two fragment builders, one keyed by
 * encounter and one by patient context. Both builders take the results as a JSON string, and a
 * last method returns a string for the result-viewed notification.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The test results list component.
 */
public interface ITestResultsComponentAPI {

    ComponentAccessResult hasAccessForInpatientTestResults(PatientContext patientContext);

    ComponentAccessResult hasAccessForOutpatientTestResults(PatientContext patientContext);

    Fragment getTestResultsFragment(EncounterContext encounterContext, String encounterSpecificTestResultsJsonString);

    Fragment getTestResultsFragment(PatientContext patientContext, String TestResultsJsonString);

    String getTestResultViewedNotification();
}
