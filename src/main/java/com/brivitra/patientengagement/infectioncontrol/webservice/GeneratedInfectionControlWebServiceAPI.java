/*
 * Builds a configured but unexecuted JSON request for a patient's COVID status. getApi creates one
 * shared implementation on first use and returns it on every later call. The implementation
 * resolves a base Interconnect URL from the patient, then the user, then a global provider, and
 * appends a fixed suffix and a patient-indexed path. It then sets authorization, locale, device
 * and website headers plus a Platform parameter. The caller must still run the returned
 * IWebService, which yields a parsed CovidStatus.
 */
package com.brivitra.patientengagement.infectioncontrol.webservice;

import android.net.Uri;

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
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;

/**
 * A factory for the InfectionControl Web Service APIs.
 */
public class GeneratedInfectionControlWebServiceAPI {
    /**
     * Holds the single implementation created on the first getApi call.
     */
    private static IInfectionControlWebServiceAPI _instance;

    /**
     * Gets the InfectionControlWebService API.
     */
    public static IInfectionControlWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new InfectionControlWebServiceAPIImpl();
        }

        return _instance;
    }

    /**
     * InfectionControl web service implementation.
     */
    private static class InfectionControlWebServiceAPIImpl implements IInfectionControlWebServiceAPI {

        @Override
        public IWebService<CovidStatus> getCovidStatus(PatientContext patientContext, String platform) {
            IWebService<CovidStatus> webService = new WebService<CovidStatus>(true);

            Uri.Builder uriBuilder = new Uri.Builder();
            String serviceUrlStr = null;
            // URL lookup order is patient, then user, then the global provider. A null, empty or
            // whitespace-only URL at one level falls through to the next, and a null context goes
            // straight to the provider.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    serviceUrlStr = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(serviceUrlStr) && patientContext.getUser() != null) {
                    serviceUrlStr = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(serviceUrlStr)) {
                serviceUrlStr = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The fixed suffix is added to whichever base URL was chosen, before the path segments
            // below.
            serviceUrlStr += "_2020";
            uriBuilder.encodedPath(serviceUrlStr);

            String urlPath;
            // Only a patient implementing IPEPatientIndex supplies a number for the placeholder;
            // index 4 gives the path 4/InfectionControl/GetCovidStatus. Otherwise the literal
            // placeholder text stays in the path.
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = "{PatientIndex}/InfectionControl/GetCovidStatus";
                urlPath = urlPath.replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex());
            } else {
                urlPath = "{PatientIndex}/InfectionControl/GetCovidStatus";
            }

            // appendEncodedPath adds the segments as already encoded, so the builder does not
            // escape them.
            uriBuilder.appendEncodedPath(urlPath);

            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // Unlike the URL lookup, these header steps dereference the context, its user and its
            // organization directly. Each must therefore be non-null when this method is called.
            webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor receives the context and parses the JSON body into a
            // CovidStatus.
            webService.setResponseProcessor(WebProcessorProvider.<CovidStatus>getResponseProcessor(ResponseFormat.JSON, CovidStatus.class, patientContext));

            // The platform string is sent as the Platform request parameter.
            webService.addParameter("Platform", platform);

            return webService;
        }
    }
}
