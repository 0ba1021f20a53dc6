/*
 * Pairs access checks with fragment factories. The outpatient care team is keyed by a
 * PatientContext, while the inpatient treatment team and provider bios are keyed by an
 * EncounterContext. Each of the four fragment factories also takes an internalSourceName from the
 * caller.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The care team component: the outpatient care team and the inpatient treatment team.
 */
public interface ICareTeamComponentAPI {

    ComponentAccessResult hasAccessForCareTeam(PatientContext patientContext);

    ComponentAccessResult hasAccessForTreatmentTeam(EncounterContext encounterContext);

    Fragment getTreatmentTeamFragment(EncounterContext encounterContext, String internalSourceName);

    Fragment getTreatmentTeamListFragment(EncounterContext encounterContext, String internalSourceName);

    Fragment getFullscreenCareTeamFragment(PatientContext patientContext, String internalSourceName);

    ComponentAccessResult hasAccessForProviderBio(EncounterContext encounterContext);

    Fragment getProviderBioFragment(EncounterContext encounterContext, String internalSourceName);
}
