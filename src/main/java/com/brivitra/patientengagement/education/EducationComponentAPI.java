/*
 * Decides whether the signed-in patient may see education content, and builds the fragments that
 * show it. Outpatient and inpatient access both go through one private check. It takes a
 * PatientContext; an EncounterContext is passed where the inpatient rule applies. The check tests
 * for a patient and organization, then a security point, then the organization's education
 * feature, and returns the first failure it finds. The title-list fragments are created without
 * any access check here. The single-item web fragment is built only after the lighter activity
 * check passes.
 */
package com.brivitra.patientengagement.education;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.education.titles.EducationTitlesFragment;
import com.brivitra.patientengagement.education.views.EducationWebViewFragmentManager;

import java.util.ArrayList;

public class EducationComponentAPI implements IEducationComponentAPI {

    /**
     * Security point the patient must hold for outpatient education; its absence yields
     * MISSING_SECURITY.
     */
    private static final String LICENSE_ALLOW_EDUCATION_OUTPATIENT = "EDUCATIONLIST";
    /**
     * Security point that blocks inpatient education when present, so the inpatient rule is the
     * inverse of the outpatient one.
     */
    private static final String LICENSE_DENY_EDUCATION_INPATIENT = "DENYBEDSIDEEDUCATION";

    @NonNull
    @Override
    public ComponentAccessResult hasAccessForOutpatientEducation(@NonNull PatientContext outpatientContext) {
        // False selects the allow-point rule for outpatients.
        return hasAccessForEducation(outpatientContext, false);
    }
    @NonNull
    @Override
    public ComponentAccessResult hasAccessForInpatientEducation(@NonNull EncounterContext inpatientContext) {
        // An EncounterContext is accepted where a PatientContext is expected, and true selects the
        // deny-point rule.
        return hasAccessForEducation(inpatientContext, true);
    }

    @Nullable
    @Override
    public Fragment getOutpatientEducationTitlesFragment(@NonNull PatientContext patientContext, @NonNull String userIdString) {
        // No access check is made here; the factory receives the context and user id unchanged.
        return EducationTitlesFragment.newPatientInstance(patientContext, userIdString);
    }

    @Nullable
    @Override
    public Fragment getInpatientEducationTitlesFragment(@NonNull EncounterContext encounterContext, @NonNull String userIdString) {
        return EducationTitlesFragment.newEncounterInstance(encounterContext, userIdString);
    }

    /**
     * Checks the context for inpatient or outpatient education. Needs a patient, an organization, and the matching security point
     * (outpatient: the allow point must be present; inpatient: the deny point must be absent).
     * @param context A PatientContext or EncounterContext (for inpatient access).
     * @param isInpatient Whether to check for inpatient or outpatient access.
     * @return A ComponentAccessResult which indicates if user is allowed to see education based on input.
     */
    private ComponentAccessResult hasAccessForEducation(@NonNull PatientContext context, boolean isInpatient) {
        // Either value being null ends the check with NOT_AUTHENTICATED before any security point
        // or feature is looked at.
        IPEPatient patient = context.getPatient();
        IPEOrganization organization = context.getOrganization();

        if (patient != null && organization != null) {

            // For example, an inpatient without the deny point passes, while an outpatient passes
            // only if the allow point is present.
            if (isInpatient ? !patient.hasSecurityPoint(LICENSE_DENY_EDUCATION_INPATIENT) : patient.hasSecurityPoint(LICENSE_ALLOW_EDUCATION_OUTPATIENT)) {
                // Reached only after the security test passes, so a patient lacking both the point
                // and the feature is reported as MISSING_SECURITY, not MISSING_SERVER_UPDATE.
                if (organization.isFeatureAvailable(SupportedFeature.EDUCATION)) {
                    return ComponentAccessResult.ACCESS_ALLOWED;
                } else {
                    return ComponentAccessResult.MISSING_SERVER_UPDATE;
                }
            } else {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        } else {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
    }

    @Nullable
    @Override
    public MyChartWebViewFragment getEducationFragment(@NonNull PatientContext patientContext, @NonNull String iEDId, @NonNull String taskId, @NonNull String taskInstant, @NonNull String iedName, boolean isInpatientEducation, MyChartWebViewFragment.ButtonStyle buttonStyle) {
        // Uses the activity check, which needs only a patient and organization; any other result
        // makes this method return null.
        if (hasAccessForEducationActivity(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        // The item and task identifiers become named parameters of the web page. iedName is not
        // sent here; it goes to the manager and the fragment.
        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter("iedID", iEDId));
        params.add(new Parameter("taskID", taskId));
        params.add(new Parameter("taskInstant", taskInstant));
        //noinspection ConstantConditions
        if (patientContext != null) {
            // The same context fills both context arguments, and the parameters are attached to
            // the "patienteducation" page.
            MyChartWebArgs args = new MyChartWebArgs(patientContext, patientContext, "patienteducation", params);
            // The manager gets the inpatient flag, display name, context and task identifiers.
            EducationWebViewFragmentManager manager = new EducationWebViewFragmentManager(isInpatientEducation, iedName, patientContext, taskId, taskInstant);
            return MyChartWebViewFragment.newInstance(args, manager, iedName, buttonStyle);
        } else {
            return null;
        }
    }

    // Only requires an authenticated patient and organization; no security point or feature check is made here.
    @Override
    public ComponentAccessResult hasAccessForEducationActivity(@NonNull PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }
}
