/*
 * Declares access checks and builders for questionnaire screens. These cover the patient and
 * inpatient list fragments, a fragment that starts one questionnaire, and web arguments for the
 * general and history questionnaires.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;

/**
 * The questionnaires component, shown as web pages.
 */
public interface IQuestionnairesComponentAPI {

    ComponentAccessResult hasAccessForPatientQuestionnaires(PatientContext patientContext);

    ComponentAccessResult hasAccessForInpatientQuestionnaires(EncounterContext inpatientContext);

    ComponentAccessResult hasAccessForGeneralQuestionnaire(PatientContext patientContext);

    ComponentAccessResult hasAccessForHistoryQuestionnaire(PatientContext patientContext);

    Fragment getPatientQuestionnairesFragment(PatientContext patientContext, Context context);

    /**
     * The inpatient variant takes an encounter context and the title to show.
     */
    Fragment getInpatientQuestionnairesFragment(EncounterContext encounterContext, Context context, String activityTitle);

    Fragment getStartQuestionnaireFragment(PatientContext patientContext, Context context, String epicHttp);

    /**
     * The general and history variants return web arguments built from the given parameter list
     * rather than a fragment.
     */
    MyChartWebArgs getWebArgsForGeneralQuestionnaire(PatientContext patientContext, ArrayList<Parameter> parameters);

    MyChartWebArgs getWebArgsForHistoryQuestionnaire(PatientContext patientContext, ArrayList<Parameter> parameters);
}
