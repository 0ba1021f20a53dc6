/*
 * Decides whether the current patient and organization may see the COVID status screen, and builds
 * that screen's fragment. hasAccessForCovidStatus checks three things in order: that both a
 * patient and an organization are present, that the patient lacks the deny security point, and
 * that the organization reports the COVID status feature. makeCovidStatusFragment returns null
 * unless that check yields ACCESS_ALLOWED, and it passes the separate lab-details check into the
 * fragment as a flag.
 */
package com.brivitra.patientengagement.infectioncontrol;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidStatusFragment;

/**
 * Implementation of IInfectionControlComponentAPI
 */

public class InfectionControlComponentAPI implements IInfectionControlComponentAPI {

    private static final String LICENSE_DENY_INFECTIOUS_DISEASE_STATUS = "DENYINFECTIOUSDISEASESTATUS";
    private static final String LICENSE_LAB_DETAILS = "LABDETAILS";

    @Override
    public ComponentAccessResult hasAccessForCovidStatus(@NonNull PatientContext patientContext) {
        IPEPatient patient = patientContext.getPatient();
        IPEOrganization org = patientContext.getOrganization();
        if (patient == null || org == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // This runs before the feature check, so a patient holding the deny point gets
        // MISSING_SECURITY even when the organization also lacks the feature.
        if (patient.hasSecurityPoint(LICENSE_DENY_INFECTIOUS_DISEASE_STATUS)) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        if (!org.isFeatureAvailable(SupportedFeature.COVID_STATUS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public boolean hasAccessForLabDetails(@NonNull PatientContext patientContext) {
        IPEPatient patient = patientContext.getPatient();
        if (patient == null) {
            return false;
        }
        // The lab-details flag depends only on the patient's security point, not on any
        // organization feature.
        return patient.hasSecurityPoint(LICENSE_LAB_DETAILS);
    }

    @Override
    public Fragment makeCovidStatusFragment(@NonNull PatientContext patientContext, String title) {
        // A null context, or any result other than ACCESS_ALLOWED, gives a null fragment rather
        // than an exception, so callers must handle null.
        if (patientContext == null || hasAccessForCovidStatus(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        boolean hasLabDetails = hasAccessForLabDetails(patientContext);
        return CovidStatusFragment.newInstance(patientContext, hasLabDetails, title);
    }
}
