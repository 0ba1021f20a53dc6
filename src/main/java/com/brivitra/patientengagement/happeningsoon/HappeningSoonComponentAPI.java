/*
 * Decides whether the happening-soon timeline is available for an encounter and, when it is,
 * creates the timeline widget fragment wired to an inpatient delegate for that encounter. The
 * access check returns the first failing reason in a fixed order, and the fragment factory gives
 * null for any result other than allowed access.
 */
package com.brivitra.patientengagement.happeningsoon;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHappeningSoonComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.happeningsoon.fragments.TimelineWidgetFragment;
import com.brivitra.patientengagement.happeningsoon.inpatient.InpatientTimelineDelegate;

public class HappeningSoonComponentAPI implements IHappeningSoonComponentAPI {

    /**
     * A patient security point; if the patient has it, the feature is blocked even when the
     * organization supports it.
     */
    private static final String DENY_HAPPENING_SOON_SECURITY_POINT = "DENYBEDSIDESCHEDULE";

    @Override
    public Fragment getHappeningSoonTimelineWidgetteFragment(EncounterContext encounter) {
        // Any result other than allowed access, including the error for a null encounter, yields
        // null, so callers must handle a missing fragment.
        if(hasAccessForHappeningSoon(encounter) != ComponentAccessResult.ACCESS_ALLOWED){
            return null;
        }
        return TimelineWidgetFragment.getInstance(encounter, new InpatientTimelineDelegate(encounter));
    }

    @Override
    public ComponentAccessResult hasAccessForHappeningSoon(EncounterContext encounter) {
        // The checks run in this order: null encounter, missing patient or organization, the
        // denying security point, then feature support. For example, a patient with the deny point
        // at an organization lacking the feature gets MISSING_SECURITY, not MISSING_SERVER_UPDATE.
        if (encounter == null) {
            return ComponentAccessResult.UNKNOWN_ERROR;
        }
        IPEPatient patient = encounter.getPatient();
        IPEOrganization organization = encounter.getOrganization();
        if (patient == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (organization == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        if (patient.hasSecurityPoint(DENY_HAPPENING_SOON_SECURITY_POINT)) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        if (!organization.isFeatureAvailable(SupportedFeature.HAPPENING_SOON)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;

    }
}
