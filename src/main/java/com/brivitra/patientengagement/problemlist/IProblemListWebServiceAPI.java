/*
 * Contract for creating the web service that fetches an encounter's problem list;
 * GeneratedProblemListWebServiceAPI.getApi supplies the implementation.
 */
package com.brivitra.patientengagement.problemlist;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.problemlist.models.EncounterSpecificProblemArray;

public interface IProblemListWebServiceAPI {
    IWebService<EncounterSpecificProblemArray> getEncounterSpecificProblemList(EncounterContext args);
}
