/*
 * Education is split into an outpatient path keyed by PatientContext and an inpatient path keyed
 * by EncounterContext, each with its own access check and titles fragment. A single education item
 * opens through getEducationFragment as a web view fragment, and its isInpatientEducation flag
 * lets one method serve both paths.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The patient education component.
 */
public interface IEducationComponentAPI {

    ComponentAccessResult hasAccessForOutpatientEducation(PatientContext outpatientContext);

    ComponentAccessResult hasAccessForInpatientEducation(EncounterContext inpatientContext);

    Fragment getOutpatientEducationTitlesFragment(PatientContext patientContext, String userIdString);

    Fragment getInpatientEducationTitlesFragment(EncounterContext encounterContext, String userIdString);

    MyChartWebViewFragment getEducationFragment(PatientContext patientContext, String iEDId, String taskId, String taskInstant, String iedName, boolean isInpatientEducation, MyChartWebViewFragment.ButtonStyle buttonStyle);

    ComponentAccessResult hasAccessForEducationActivity(PatientContext patientContext);
}
