/*
 * Builds a configured but unexecuted JSON request for the medications tied to one encounter, and
 * getApi creates one shared implementation on first use. The base Interconnect URL comes from the
 * encounter, then the patient, then the user, then a global provider. A fixed suffix and a
 * patient-indexed path are appended, and authorization, locale, device and website headers are
 * set. The request is then returned for the caller to run, which parses the result into a
 * GetEncounterSpecificMedicationsResponse.
 */
package com.brivitra.patientengagement.medications;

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
import com.brivitra.patientengagement.medications.models.service.GetEncounterSpecificMedicationsResponse;

/**
 * A factory for the Medications Web Service APIs.
 */
public class GeneratedMedicationsWebServiceAPI {
    /**
     * Holds the single implementation created on the first getApi call and returned by every later
     * one.
     */
    private static IMedicationsWebServiceAPI _instance;

    /**
     * Gets the MedicationsWebService API.
     */
    public static IMedicationsWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new MedicationsWebServiceAPIImpl();
        }

        return _instance;
    }

    /**
     * Medications web service implementation.
     */
    private static class MedicationsWebServiceAPIImpl implements IMedicationsWebServiceAPI {

        @Override
        public IWebService<GetEncounterSpecificMedicationsResponse> getEncounterSpecificMedications(EncounterContext encounterContext) {
            // The service is built with the flag false, and no request parameters are added to
            // this request.
            IWebService<GetEncounterSpecificMedicationsResponse> webService = new WebService<GetEncounterSpecificMedicationsResponse>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String serviceUrlStr = null;
            // Each later level is tried only while the URL found so far is null, empty or
            // whitespace-only. A null context skips straight to the global provider.
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    serviceUrlStr = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(serviceUrlStr) && encounterContext.getPatient() != null) {
                    serviceUrlStr = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(serviceUrlStr) && encounterContext.getUser() != null) {
                    serviceUrlStr = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(serviceUrlStr)) {
                serviceUrlStr = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The suffix is appended to the chosen base before the path segments, so a base ending
            // in /api becomes /api_2018.
            serviceUrlStr += "_2018";
            uriBuilder.encodedPath(serviceUrlStr);

            String urlPath;
            // The patient index fills the placeholder only when the encounter's patient implements
            // IPEPatientIndex; index 7 gives 7/ClinicalInfo/GetEncounterSpecificMedications.
            // Otherwise the placeholder text is sent as is.
            if (encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = "{PatientIndex}/ClinicalInfo/GetEncounterSpecificMedications";
                urlPath = urlPath.replace("{PatientIndex}", "" + ((IPEPatientIndex) encounterContext.getPatient()).getPatientIndex());
            } else {
                urlPath = "{PatientIndex}/ClinicalInfo/GetEncounterSpecificMedications";
            }

            // appendEncodedPath adds the segments without escaping them.
            uriBuilder.appendEncodedPath(urlPath);

            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // These calls dereference the context, its user and its organization without null
            // checks, so callers must pass a full context.
            webService.setAuthorization("MyChart " + encounterContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", encounterContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The context and the target class are both given to the processor that parses the
            // JSON response.
            webService.setResponseProcessor(WebProcessorProvider.<GetEncounterSpecificMedicationsResponse>getResponseProcessor(ResponseFormat.JSON, GetEncounterSpecificMedicationsResponse.class, encounterContext));

            return webService;
        }
    }
}
