/*
 * Access rules for two problem-list views, plus a factory for the encounter problem-list fragment.
 * Both access checks return NOT_AUTHENTICATED when the context, patient or organization is
 * missing. The encounter list is blocked by the presence of a deny security point, and it also
 * needs the server's PROBLEM_LIST feature. The outpatient list instead needs the HealthIssues
 * point to be granted, and has no feature check.
 */
package com.brivitra.patientengagement.problemlist;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.problemlist.fragments.ProblemListParentFragment;

public class ProblemListComponentAPI implements IProblemListComponentAPI {

    private static final String SECURITY_POINT_HEALTH_ISSUES_FEATURE = "HealthIssues";
    private static final String SECURITY_POINT_DENY_MYCHARTNOW_PROBLEM_LIST = "DENYMyChartNowProblemList";

    public ProblemListComponentAPI() {
    }

    @Override
    public ComponentAccessResult hasAccessForEncounterSpecificProblemList(EncounterContext context) {
        if (context == null || context.getPatient() == null || context.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // The sense is inverted compared with the outpatient check. Holding
        // DENYMyChartNowProblemList blocks access, and not holding it allows access.
        if (context.getPatient().hasSecurityPoint(SECURITY_POINT_DENY_MYCHARTNOW_PROBLEM_LIST)) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        if (!context.getOrganization().isFeatureAvailable(SupportedFeature.PROBLEM_LIST)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult hasAccessForOutpatientProblemList(PatientContext context) {
        if (context == null || context.getPatient() == null || context.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if (!context.getPatient().hasSecurityPoint(SECURITY_POINT_HEALTH_ISSUES_FEATURE)) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment getProblemListParentFragment(EncounterContext encounterContext, String contactCsn) {
        // Returns null instead of a fragment when there is no context or patient, so callers must
        // handle null. contactCsn is passed on without checks.
        if (encounterContext == null || encounterContext.getPatient() == null) {
            return null;
        }

        return ProblemListParentFragment.newInstance(encounterContext, contactCsn);
    }
}
