/*
 * Answers whether the current session may open medication features and creates the encounter
 * medications screen. Access checks run in a fixed order and return the first failing result. A
 * missing context, patient or organization gives NOT_AUTHENTICATED, then security points are
 * checked, then, for encounter medications only, server feature support.
 */
package com.brivitra.patientengagement.medications;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.medications.fragments.EncounterSpecificMedicationsParentFragment;

public class MedicationsComponentAPI implements IMedicationsComponentAPI {
    /**
     * Outpatient access requires this security point to be present.
     */
    private static final String SECURITY_POINT_MEDICATIONS_FEATURE = "MedsReview";
    /**
     * Encounter access is refused when this point is present, the opposite sense from the point
     * above.
     */
    private static final String SECURITY_POINT_DENY_MYCHARTNOW_MEDICATIONS = "DENYMyChartNowMedications";

    @Override
    public ComponentAccessResult hasAccessForEncounterSpecificMedications(EncounterContext encounterContext) {
        if (encounterContext == null || encounterContext.getPatient() == null || encounterContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // Security is checked before feature availability. A patient with the deny point therefore
        // gets MISSING_SECURITY even on a server lacking the feature.
        if (encounterContext.getPatient().hasSecurityPoint(SECURITY_POINT_DENY_MYCHARTNOW_MEDICATIONS)) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        // Server support is checked only for encounter medications; the outpatient check has no
        // such step.
        if (!encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.ENCOUNTERSPECIFIC_MEDICATIONS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult hasAccessForOutpatientMedications(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if (!patientContext.getPatient().hasSecurityPoint(SECURITY_POINT_MEDICATIONS_FEATURE)) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment getEncounterSpecificMedicationsParentFragment(EncounterContext encounterContext, String pageTitle) {
        // Returns null instead of a fragment when the context or its patient is missing. The
        // organization is not checked here.
        return encounterContext == null || encounterContext.getPatient() == null ? null : EncounterSpecificMedicationsParentFragment.newInstance(encounterContext, pageTitle);
    }
}
