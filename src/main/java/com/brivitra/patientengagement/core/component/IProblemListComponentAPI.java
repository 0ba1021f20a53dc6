/*
 * Offers access checks for the encounter-scoped and the outpatient problem lists, and a builder
 * for the encounter's problem list fragment.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The inpatient problem list component.
 */
public interface IProblemListComponentAPI {

    ComponentAccessResult hasAccessForEncounterSpecificProblemList(EncounterContext context);

    ComponentAccessResult hasAccessForOutpatientProblemList(PatientContext context);

    /**
     * Takes the encounter context together with the contact's CSN string.
     */
    Fragment getProblemListParentFragment(EncounterContext encounterContext, String contactCsn);
}
