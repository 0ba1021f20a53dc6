/*
 * Lets a host check access to a result's details for a given organization, then build the Intent
 * that opens the detail screen for one result.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The host's test result detail screen.
 */
public interface ITestResultDetailComponentAPI {

    ComponentAccessResult hasAccessToTestResultDetails(PatientContext context, IOrganizationInfo fromOrg);

    /**
     * Takes the encounter and the result's organization along with the result's id and name.
     */
    Intent getTestResultDetailIntent(PatientContext context, EncounterContext encounter, Context contextToLaunch, String id, String name, IOrganizationInfo organization, String rslt, String activityTitle);
}
