/*
 * Offers an access check and a fragment for a patient's COVID status. Lab detail access is a plain
 * boolean, so no reason is given when it is denied.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The infection control (COVID status) component.
 */
public interface IInfectionControlComponentAPI {

    ComponentAccessResult hasAccessForCovidStatus(PatientContext patientContext);

    boolean hasAccessForLabDetails(PatientContext patientContext);

    Fragment makeCovidStatusFragment(PatientContext patientContext, String title);
}
