/*
 * Declares five request builders for education content. Title lists and single items each come in
 * an inpatient form, taking an encounter context and the current encounter identifiers, and an
 * outpatient form taking a patient context. The status update has only the encounter form.
 */
package com.brivitra.patientengagement.education;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.education.models.EducationStatusUpdate;
import com.brivitra.patientengagement.education.models.GetBookResponse;
import com.brivitra.patientengagement.education.models.GetTitlesResponse;

import java.util.List;

public interface IEducationWebServiceAPI {

	public IWebService<GetTitlesResponse> getAllEducationTitlesForInpatientContext(EncounterContext encounterContext, String nowEncounterCsn, String nowEncounterUci);
	/**
	 * The outpatient title-list call also takes a titleId, which is sent as a request parameter.
	 */
	public IWebService<GetTitlesResponse> getAllEducationTitlesForOutpatientContext(String titleId, PatientContext patientContext);
	public IWebService<GetBookResponse> getEducationTitleForInpatient(String titleId, EncounterContext encounterContext, String nowEncounterCsn, String nowEncounterUci);
	public IWebService<GetBookResponse> getEducationTitleForOutpatient(String titleId, PatientContext patientContext);
	/**
	 * Returns a service typed to Void because no response body is parsed.
	 */
	public IWebService<Void> updateEducationStatuses(List<EducationStatusUpdate> educationStatusUpdates, EncounterContext encounterContext, String nowEncounterCsn, String nowEncounterUci);
}
