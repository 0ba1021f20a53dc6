/*
 * Checks access to encounter-specific and outpatient medications, but builds a fragment only for
 * the encounter case. The medications bridging API supplies a medications fragment separately.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The inpatient medications component.
 */
public interface IMedicationsComponentAPI {

    ComponentAccessResult hasAccessForEncounterSpecificMedications(EncounterContext encounterContext);

    ComponentAccessResult hasAccessForOutpatientMedications(PatientContext patientContext);

    Fragment getEncounterSpecificMedicationsParentFragment(EncounterContext encounterContext, String pageTitle);
}
