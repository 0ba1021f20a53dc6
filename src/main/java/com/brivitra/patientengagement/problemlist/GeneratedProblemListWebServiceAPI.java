/*
 * Builds a ready-to-run web service request for a patient's encounter-specific problem list.
 * getApi creates one implementation on the first call and returns that same instance afterwards.
 * The implementation works in order. It resolves a base URL, checking the encounter, then the
 * patient, then the user, then the global Interconnect default. It appends "_2018" and the
 * endpoint path containing the patient index. It then sets the user agent, the MyChart token, the
 * locale, device and website headers, and JSON request and response processors.
 */
package com.brivitra.patientengagement.problemlist;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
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
import com.brivitra.patientengagement.problemlist.models.EncounterSpecificProblemArray;

public class GeneratedProblemListWebServiceAPI {
    /**
     * Created lazily by getApi and shared by every caller.
     */
    private static IProblemListWebServiceAPI _instance;

    public static IProblemListWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new ProblemListWebServiceAPIImpl();
        }
        return _instance;
    }

    private static class ProblemListWebServiceAPIImpl implements IProblemListWebServiceAPI {
        @Override

        public IWebService<EncounterSpecificProblemArray> getEncounterSpecificProblemList(EncounterContext args) {
            IWebService<EncounterSpecificProblemArray> service = new WebService<>(false);
            Uri.Builder uri = new Uri.Builder();
            String urlString;

            // Try and find a resource specific URL to use for WS calls. Go from the narrowest scope of URL to the widest.
            urlString = null;
            if (args != null) {
                // Try Encounter scope.
                if (args.getEncounter() != null) {
                    urlString = args.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                // Fall back to Patient scope.
                if (StringUtils.isNullOrWhiteSpace(urlString) && args.getPatient() != null) {
                    urlString = args.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                // Fall back to User scope.
                if (StringUtils.isNullOrWhiteSpace(urlString) && args.getUser() != null) {
                    urlString = args.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // If we found a specific URL, use it. Otherwise fall back to the default Interconnect URL.
            // The "_2018" suffix is appended directly to the base path.
            if (!StringUtils.isNullOrWhiteSpace(urlString)) {
                // The suffix is joined to the base string itself, not added as a path segment. For
                // example, a base of "base" becomes "base_2018", and "base/" would become
                // "base/_2018".
                uri.encodedPath(urlString + "_2018");
            } else {
                uri.encodedPath(UrlProvider.getInstance().getUrlString(UrlType.Interconnect) + "_2018");
            }

            // Append the WebService URL
            urlString = "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProblemList";
            // Substitute values for all template entries in the string.

            if (args != null && args.getPatient() instanceof IPEPatientIndex)
                urlString = urlString.replace("{PatientIndex}", "" + ((IPEPatientIndex)args.getPatient()).getPatientIndex());
            // appendEncodedPath adds the path after a slash without re-encoding it. For example,
            // patient index 3 gives "3/ClinicalInfo/GetEncounterSpecificProblemList".
            uri.appendEncodedPath(urlString);

            service.setUrl(uri.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // From here on, args, its user and its organization are read without null checks, so
            // they must all be non-null. The URL lookup above tolerates a null args, but these
            // lines do not.
            service.setAuthorization("MyChart " + args.getUser().getToken(TokenType.MyChart));

            service.addHeader("X-Epic-Locale", args.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", args.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", args.getOrganization().getWebsiteName());

            // The body is serialized from an EncounterContext as JSON. Responses are parsed as
            // JSON into EncounterSpecificProblemArray, with args passed to the response processor.
            service.setRequestProcessor(WebProcessorProvider.<EncounterContext>getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.<EncounterSpecificProblemArray>getResponseProcessor(ResponseFormat.JSON, EncounterSpecificProblemArray.class, args));

            return service;
        }
    }
}
