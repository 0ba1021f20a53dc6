/*
 * Decides whether a patient may see inpatient or outpatient test results and creates the fragment
 * that displays them. Both access checks first report NOT_AUTHENTICATED when the context, patient
 * or organization is missing, then test security points on the patient, returning a
 * ComponentAccessResult. The fragment factories return null when there is no context to show, and
 * otherwise hand it and a JSON string to TestResultsFragment.newInstance.
 */
package com.brivitra.patientengagement.testresults;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.testresults.fragments.TestResultsFragment;

/**
 * Implementation of {@link ITestResultsComponentAPI}
 */
public class TestResultsComponentAPI implements ITestResultsComponentAPI {
    public static final String TEST_RESULTS_FEATURE_NAME = "WB_RESULTS";
    private static final String LICENSE_DENY_BEDSIDE_TEST_RESULTS = "DENYBEDSIDERESULTS";
    private static final String LICENSE_LABS = "LABS";

    /**
     * The order of the checks sets the result: a patient holding the deny point gets
     * MISSING_SECURITY even when the organization also lacks the feature. MISSING_SERVER_UPDATE is
     * returned only when the patient is cleared but the organization lacks TEST_RESULTS.
     */
    public ComponentAccessResult hasAccessForInpatientTestResults(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (patientContext.getPatient().hasSecurityPoint(LICENSE_DENY_BEDSIDE_TEST_RESULTS)) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.TEST_RESULTS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    public ComponentAccessResult hasAccessForOutpatientTestResults(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Outpatient access requires the patient to hold the LABS point and does not check the
        // organization's features.
        if (!patientContext.getPatient().hasSecurityPoint(LICENSE_LABS)) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    public Fragment getTestResultsFragment(EncounterContext encounterContext, String encounterSpecificTestResultsJsonString) {
        // Unlike the patient overload, this one also returns null when the encounter has no
        // patient.
        if (encounterContext == null || encounterContext.getPatient() == null) {
            return null;
        }
        return TestResultsFragment.newInstance(encounterContext, encounterSpecificTestResultsJsonString);
    }

    public Fragment getTestResultsFragment(PatientContext patientContext, String TestResultsJsonString) {
        if (patientContext == null) {
            return null;
        }
        return TestResultsFragment.newInstance(patientContext, TestResultsJsonString);
    }

    /**
     * Returns a fixed notification name string.
     */
    public String getTestResultViewedNotification() {
        return "EpicWP.notification.WPNotificationViewedTestResult";
    }
}
