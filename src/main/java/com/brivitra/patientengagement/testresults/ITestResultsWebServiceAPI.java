/*
 * Declares the three request builders for test result lists: a plain list for a patient, a
 * parameterized list for a patient, and a list for an encounter. Each returns a configured
 * IWebService that is not yet sent, and the implementation is reached through
 * GeneratedTestResultsWebServiceAPI.getApi.
 */
package com.brivitra.patientengagement.testresults;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.testresults.models.IncrementalLoadingTracker;
import com.brivitra.patientengagement.testresults.models.TestResultListResponse;

public interface ITestResultsWebServiceAPI {
    IWebService<TestResultListResponse> requestTestResults(PatientContext _patientContext);
    IWebService<TestResultListResponse> requestH2GTestResults(PatientContext _patientContext, IncrementalLoadingTracker[] nextLabMaps, boolean showExternal, boolean loadCachedH2GData);
    IWebService<TestResultListResponse> requestEncounterSpecificTestResults(EncounterContext _encounterContext, IncrementalLoadingTracker[] nextLabMaps, boolean showExternal, String nowEncounterCsn, String nowEncounterUci, boolean loadCachedH2GData);
}
