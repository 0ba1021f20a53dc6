/*
 * Decides whether a patient or encounter may see care-team or treatment-team screens and, when
 * allowed, builds the matching fragment. Each access check runs in the same order: missing context
 * data gives NOT_AUTHENTICATED, then the security point gives MISSING_SECURITY, then the
 * organization feature flag gives MISSING_SERVER_UPDATE, and only then ACCESS_ALLOWED. Each
 * fragment factory runs its access check first and returns null when it fails, so callers must
 * handle a null fragment. Provider bio shares the treatment-team rules rather than having its own.
 */
package com.brivitra.patientengagement.careteam;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.careteam.fragments.EncounterSpecificProviderWidgetFragment;
import com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment;
import com.brivitra.patientengagement.careteam.fragments.ProviderListFragment;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

public class CareTeamComponentAPI implements ICareTeamComponentAPI {

    /**
     * Care team requires this point to be granted, while treatment team uses a deny point that
     * blocks access when present.
     */
    private static final String CARE_TEAM_SECURITY_POINT = "ProviderWidgetList";
    private static final String TREATMENT_TEAM_DENY_SECURITY_POINT = "DENYBedsideCareTeam";

    @Override
    public ComponentAccessResult hasAccessForCareTeam(PatientContext patientContext) {
        // Checks security, server updated, etc
        if (patientContext == null || patientContext.getPatient() == null ||
                patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!patientContext.getPatient().hasSecurityPoint(CARE_TEAM_SECURITY_POINT)) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.CLINICAL_INFO)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult hasAccessForTreatmentTeam(EncounterContext encounterContext) {
        // Checks security, server updated, etc.
        if (encounterContext == null || encounterContext.getPatient() == null ||
                encounterContext.getOrganization() == null || encounterContext.getEncounter() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // There is no negation here: holding the deny point is what blocks access.
        if (encounterContext.getPatient().hasSecurityPoint(TREATMENT_TEAM_DENY_SECURITY_POINT)) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        if (!encounterContext.getOrganization().isFeatureAvailable(SupportedFeature.TREATMENT_TEAM)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Fragment getTreatmentTeamFragment(EncounterContext encounterContext, String internalSourceName) {
        // Any result other than ACCESS_ALLOWED, including MISSING_SERVER_UPDATE, yields null, so
        // callers cannot tell from the return value which check failed.
        if (hasAccessForTreatmentTeam(encounterContext) != ComponentAccessResult.ACCESS_ALLOWED
                || encounterContext == null) {
            return null;
        }
        return EncounterSpecificProviderWidgetFragment.newInstance(encounterContext, internalSourceName);
    }

    @Override
    public Fragment getTreatmentTeamListFragment(EncounterContext encounterContext, String internalSourceName) {
        if (hasAccessForTreatmentTeam(encounterContext) != ComponentAccessResult.ACCESS_ALLOWED
                || encounterContext == null) {
            return null;
        }
        // Passes true here, while the patient-wide care team list passes false to the same
        // factory.
        return ProviderListFragment.newInstance(encounterContext, true, internalSourceName);
    }

    @Override
    public Fragment getFullscreenCareTeamFragment(PatientContext patientContext, String internalSourceName) {
        // Starts as null and is replaced only when the context is non-null and access is allowed.
        Fragment fragment = null;
        if (patientContext != null) {
            if (hasAccessForCareTeam(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                fragment = ProviderListFragment.newInstance(patientContext,
                        false, internalSourceName);
            }
        }
        return fragment;
    }

    @Override
    public ComponentAccessResult hasAccessForProviderBio(EncounterContext encounterContext) {
        // Provider bio access follows the treatment-team checks exactly, so changing those rules
        // changes bio access too.
        return hasAccessForTreatmentTeam(encounterContext);
    }

    @Override
    public Fragment getProviderBioFragment(EncounterContext encounterContext, String internalSourceName) {
        if (hasAccessForTreatmentTeam(encounterContext) != ComponentAccessResult.ACCESS_ALLOWED
                || encounterContext == null) {
            return null;
        }
        return ProviderBioFragment.newInstance(encounterContext, internalSourceName, false);
    }
}
