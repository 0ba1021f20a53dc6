package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The host's screen for a questionnaire assigned to the patient.
 */
public interface IQuestionnairesBridgingComponentAPI {

    ComponentAccessResult hasAccessForQuestionnaireActivity(PatientContext context);

    Intent getPatientAssignedQuestionnaireActivityIntent(PatientContext context, Context contextFrom, String id, String title, String url);
}
