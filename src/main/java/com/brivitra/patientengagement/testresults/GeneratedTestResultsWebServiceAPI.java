/*
 * Builds the request objects for a patient's test result list without sending them; the caller
 * runs the returned IWebService. getApi lazily creates one shared implementation. Each of its
 * three methods follows the same steps: it picks a base URL through a fallback chain that ends at
 * the app-wide UrlProvider, then appends a path containing the patient index. It then sets the
 * user agent, authorization token, locale, device and website headers, and the request and
 * response processors. The two list variants also add body parameters; the encounter variant
 * starts its URL search at the encounter and passes encounter identifiers.
 */
package com.brivitra.patientengagement.testresults;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.testresults.models.IncrementalLoadingTracker;
import com.brivitra.patientengagement.testresults.models.TestResultListResponse;

public class GeneratedTestResultsWebServiceAPI {
    /**
     * Created on the first getApi call and never reset afterwards, so every caller shares the same
     * implementation.
     */
    private static ITestResultsWebServiceAPI _instance;

    public static ITestResultsWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new TestResultsWebServiceAPIImpl();
        }
        return _instance;
    }

    /**
     * Private, so callers reach it only through getApi and the ITestResultsWebServiceAPI
     * interface.
     */
    private static class TestResultsWebServiceAPIImpl implements ITestResultsWebServiceAPI {
        public IWebService<TestResultListResponse> requestTestResults(PatientContext _patientContext)
        {
            IWebService<TestResultListResponse> WebServiceObject = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String requestUrl = "";
            // The patient's URL is tried first, then the user's if that is blank, and finally the
            // app-wide provider below; isNullOrWhiteSpace treats null, empty and blank strings all
            // as missing.
            if (_patientContext != null) {
                if (_patientContext.getPatient() != null) {
                    requestUrl = _patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(requestUrl) && _patientContext.getUser() != null) {
                    requestUrl = _patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(requestUrl)) {
                requestUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // encodedPath takes the base URL as already encoded, so it is not escaped a second
            // time.
            uriBuilder.encodedPath(requestUrl + "");
            // The placeholder is replaced only when the patient implements IPEPatientIndex, so a
            // patient index of 3 gives "3/testList/"; for any other patient type the literal
            // "{PatientIndex}" remains in the path.
            String encodedPath = "{PatientIndex}/testList/";
            if (_patientContext != null && _patientContext.getPatient() instanceof IPEPatientIndex) {
                encodedPath = encodedPath.replace("{PatientIndex}", ((IPEPatientIndex)_patientContext.getPatient()).getPatientIndex() + "");
            }
            uriBuilder.appendEncodedPath(encodedPath);

            WebServiceObject.setUrl(uriBuilder.build().toString());
            WebServiceObject.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // The authorization value is a fixed scheme word followed by the user's token of the
            // given type. These lines and the headers below read the user and organization from
            // the context.
            WebServiceObject.setAuthorization("MyChart " + _patientContext.getUser().getToken(TokenType.MyChart));
            WebServiceObject.addHeader("X-Epic-Locale", _patientContext.getUser().getLocaleString());
            WebServiceObject.addHeader("X-Epic-DeviceID", _patientContext.getUser().getDeviceID());
            WebServiceObject.addHeader("X-Epic-WebsiteName",_patientContext.getOrganization().getWebsiteName());
            // This variant is a plain GET with no parameters, and its JSON response is parsed into
            // TestResultListResponse with the patient context.
            WebServiceObject.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            WebServiceObject.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TestResultListResponse.class, _patientContext));

            return WebServiceObject;
        }

        public IWebService<TestResultListResponse> requestH2GTestResults(PatientContext _patientContext, IncrementalLoadingTracker[] nextLabMaps, boolean showExternal, boolean loadCachedH2GData)
        {
            IWebService<TestResultListResponse> WebServiceObject = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String requestUrl = "";
            if (_patientContext != null) {
                if (_patientContext.getPatient() != null) {
                    requestUrl = _patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(requestUrl) && _patientContext.getUser() != null) {
                    requestUrl = _patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(requestUrl)) {
                requestUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // "_2017" is joined straight onto the base URL string, with no separator, before the
            // path is appended; a base ending in "/api" becomes "/api_2017".
            uriBuilder.encodedPath(requestUrl + "" + "_2017");
            String encodedPath = "{PatientIndex}/TestResults/List";
            if (_patientContext != null && _patientContext.getPatient() instanceof IPEPatientIndex) {
                encodedPath = encodedPath.replace("{PatientIndex}", ((IPEPatientIndex)_patientContext.getPatient()).getPatientIndex() + "");
            }
            uriBuilder.appendEncodedPath(encodedPath);

            WebServiceObject.setUrl(uriBuilder.build().toString());
            WebServiceObject.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            WebServiceObject.setAuthorization("MyChart " + _patientContext.getUser().getToken(TokenType.MyChart));
            WebServiceObject.addHeader("X-Epic-Locale", _patientContext.getUser().getLocaleString());
            WebServiceObject.addHeader("X-Epic-DeviceID", _patientContext.getUser().getDeviceID());
            WebServiceObject.addHeader("X-Epic-WebsiteName",_patientContext.getOrganization().getWebsiteName());
            // Uses the JSON request processor instead of GET, so the three parameters added below
            // go to that processor.
            WebServiceObject.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            WebServiceObject.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TestResultListResponse.class, _patientContext));

            // The parameter names are the keys the server reads, so their spelling and case must
            // stay exactly as written.
            WebServiceObject.addParameter("nextLabMaps", nextLabMaps);
            WebServiceObject.addParameter("showExternal", showExternal);
            WebServiceObject.addParameter("loadCachedH2GData", loadCachedH2GData);

            return WebServiceObject;
        }

        public IWebService<TestResultListResponse> requestEncounterSpecificTestResults(EncounterContext _encounterContext, IncrementalLoadingTracker[] nextLabMaps, boolean showExternal, String nowEncounterCsn, String nowEncounterUci, boolean loadCachedH2GData)
        {
            IWebService<TestResultListResponse> WebServiceObject = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String requestUrl = "";
            // Three-level fallback: the encounter's URL first, then the patient's, then the
            // user's, before the app-wide provider.
            if (_encounterContext != null) {
                if (_encounterContext.getEncounter() != null) {
                    requestUrl = _encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(requestUrl) && _encounterContext.getPatient() != null) {
                    requestUrl = _encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(requestUrl) && _encounterContext.getUser() != null) {
                    requestUrl = _encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(requestUrl)) {
                requestUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            uriBuilder.encodedPath(requestUrl + "" + "_2017");
            String encodedPath = "{PatientIndex}/TestResults/List";
            // The patient index comes from the encounter's patient; as in the other methods, the
            // placeholder stays when that patient does not implement IPEPatientIndex.
            if (_encounterContext != null && _encounterContext.getPatient() instanceof IPEPatientIndex) {
                encodedPath = encodedPath.replace("{PatientIndex}", ((IPEPatientIndex)_encounterContext.getPatient()).getPatientIndex() + "");
            }
            uriBuilder.appendEncodedPath(encodedPath);

            WebServiceObject.setUrl(uriBuilder.build().toString());
            WebServiceObject.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            WebServiceObject.setAuthorization("MyChart " + _encounterContext.getUser().getToken(TokenType.MyChart));
            WebServiceObject.addHeader("X-Epic-Locale", _encounterContext.getUser().getLocaleString());
            WebServiceObject.addHeader("X-Epic-DeviceID", _encounterContext.getUser().getDeviceID());
            WebServiceObject.addHeader("X-Epic-WebsiteName",_encounterContext.getOrganization().getWebsiteName());
            WebServiceObject.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response is parsed with the encounter context instead of a patient context.
            WebServiceObject.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TestResultListResponse.class, _encounterContext));

            WebServiceObject.addParameter("nextLabMaps", nextLabMaps);
            WebServiceObject.addParameter("showExternal", showExternal);
            // The encounter identifiers are sent under capitalized keys, unlike the other
            // parameters, and the server matches these names exactly.
            WebServiceObject.addParameter("NowEncounterCSN", nowEncounterCsn);
            WebServiceObject.addParameter("NowEncounterUCI", nowEncounterUci);
            WebServiceObject.addParameter("loadCachedH2GData", loadCachedH2GData);

            return WebServiceObject;
        }

    }
}
