/*
 * Lets a host check access and then get the Intent that launches the screen where the patient
 * records readings.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The host's screen for readings the patient enters.
 */
public interface ITrackMyHealthComponentAPI {

    ComponentAccessResult hasAccessForTrackMyHealthActivity(PatientContext context);

    Intent getTrackMyHealthActivityIntent(PatientContext context, Context contextFrom);
}
