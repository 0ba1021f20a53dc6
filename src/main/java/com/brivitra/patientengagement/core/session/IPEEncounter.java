/*
 * Describes a patient encounter: two identifiers, a base URL per web service type, its alerts for
 * a given patient, and a getNowContext string.
 */
package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.alerts.IPEEncounterAlert;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

/**
 * A hospital stay or visit of a patient.
 */
public interface IPEEncounter {

    String getIdentifier();

    String getUniversalIdentifier();

    String getWebServiceUrl(UrlType urlType);

    List<IPEEncounterAlert> getAlerts(IPEPatient patient);

    String getNowContext();
}
