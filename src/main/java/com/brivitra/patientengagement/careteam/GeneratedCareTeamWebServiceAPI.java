/*
 * Builds and returns configured IWebService request objects for care-team endpoints: updating one
 * provider's care-team status, listing outpatient providers, and listing a single encounter's
 * providers or one provider's bio details. Every builder method follows the same steps: resolve a
 * base URL by falling back through the context's objects to the global UrlProvider, append a year
 * suffix and a patient-indexed path, then set the user agent, token authorization, headers, JSON
 * processors and named parameters. getApi lazily creates and caches one implementation, which
 * holds no fields, so the methods share no state between calls. Running the returned service is
 * left to the caller.
 */
package com.brivitra.patientengagement.careteam;

import android.net.Uri;

import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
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

/**
 * A class that builds web services to get the responsible provider list and update the status of certain responsible providers.
 */
public class GeneratedCareTeamWebServiceAPI {
    /**
     * Cached implementation handed out by getApi; it stays null until the first call.
     */
    private static ICareTeamWebServiceAPI _instance;

    /**
     * Retrieves an ICareTeamWebServiceAPI instance.
     *
     * @return An ICareTeamWebServiceAPI instance.
     */
    public static ICareTeamWebServiceAPI getApi() {
        // Created on the first call only; every later call returns this same object.
        if (_instance == null) {
            _instance = new CareTeamWebServiceAPIImpl();
        }

        return _instance;
    }

    /**
     * Private, so callers reach it only through getApi and the ICareTeamWebServiceAPI interface;
     * it has no fields, so one instance can serve all calls.
     */
    private static class CareTeamWebServiceAPIImpl implements ICareTeamWebServiceAPI {

        /**
         * Creates a web service for updating the care team status of a provider.
         *
         * @param context The pat context object
         * @param providerId The providerId value
         * @param status The epic enum defining the care team feed back
         * @return An IWebService with the UpdateProviderCareTeamStatusResponse.
         */
        @Override
        public IWebService<UpdateProviderCareTeamStatusResponse> updateProviderCareTeamStatus(PatientContext context, String providerId, ProviderCareTeamStatus status) {
            IWebService<UpdateProviderCareTeamStatusResponse> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String baseUrl = null;

            // Base URL resolution: the patient's Interconnect URL is preferred, then the user's if
            // that is null or whitespace, then the global default below. For example, a patient
            // URL of "   " counts as blank, so the user's URL is used. These null checks only
            // guard URL selection.
            if (context != null) {
                if (context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // Reached when context is null or neither the patient nor the user supplied a
            // non-blank URL.
            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // The suffix is concatenated straight onto the base string with no separator, so a
            // base of "B" becomes the path "B_2020". The whole URL, scheme included, is stored as
            // the builder's encoded path, and no scheme or authority is set separately.
            uriBuilder.encodedPath(baseUrl + "_2020");

            // The placeholder is replaced only when the patient implements IPEPatientIndex.
            // Otherwise the literal "{PatientIndex}" text stays in the path. With an index of 3
            // the path becomes "3/ClinicalInfo/UpdateProviderCareTeamStatus"; the "" +
            // concatenation turns the index into text.
            String path = "{PatientIndex}/ClinicalInfo/UpdateProviderCareTeamStatus";
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                path = path.replace("{PatientIndex}", "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex());
            }
            // appendEncodedPath inserts a "/" when the current path does not already end with one,
            // giving "B_2020/3/ClinicalInfo/UpdateProviderCareTeamStatus". The segment is not
            // re-encoded, so the path text is kept as written.
            uriBuilder.appendEncodedPath(path);
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // Precondition: context, its user and its organization must be non-null from here on.
            // These lines dereference them with no checks, so a null context that got past URL
            // resolution throws a NullPointerException here.
            webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));

            // Header values are taken from the user and organization each time the method runs, so
            // a request built before a user or organization change carries the old values.
            webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            // The request body is serialized as JSON. The response processor is told which class
            // to map the reply into and is also given the context.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ICareTeamWebServiceAPI.UpdateProviderCareTeamStatusResponse.class, context));

            // Parameter names are sent exactly as written and must match what the endpoint
            // expects. The status enum is passed as an object, and the request processor decides
            // how it is serialized.
            webService.addParameter("ProviderID", providerId);
            webService.addParameter("ProviderCareTeamStatus", status);

            return webService;
        }

        /**
         * Creates a web service for requesting the list of outpatient providers.
         *
         * @param context The pat context object
         * @param sources String array of sources to filter by
         * @param actions String array of actions taken to filter by
         * @param showExternal A boolean to indicate whether to show external providers
         * @param isPrimaryStandalone Boolean to indicate if it is standalone practice
         * @return An IWebService with the GetOutpatientProvidersResponse.
         */
        @Override
        public IWebService<GetOutpatientProvidersResponse> requestOutpatientProviders(PatientContext context, String[] sources, String[] actions, boolean showExternal, boolean isPrimaryStandalone) {
            // Same construction steps as updateProviderCareTeamStatus, but it targets the
            // GetProviders endpoint under the "_2016" suffix.
            IWebService<GetOutpatientProvidersResponse> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String baseUrl = null;

            // Same fallback order: patient URL, then user URL, then the global default. Each step
            // is tried only while the URL so far is null or whitespace.
            if (context != null) {
                if (context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // With a base "B" and patient index 3, the final URL is
            // "B_2016/3/ClinicalInfo/GetProviders".
            uriBuilder.encodedPath(baseUrl + "_2016");

            String path = "{PatientIndex}/ClinicalInfo/GetProviders";
            // Without an IPEPatientIndex patient, the literal "{PatientIndex}" text remains in the
            // request path.
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                path = path.replace("{PatientIndex}", "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex());
            }
            uriBuilder.appendEncodedPath(path);
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // Same precondition as the other builders: context, its user and its organization must
            // be non-null at this point.
            webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));

            webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The reply is mapped into GetOutpatientProvidersResponse, whose providers array comes
            // from the "Providers" JSON field.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ICareTeamWebServiceAPI.GetOutpatientProvidersResponse.class, context));

            // The filter arrays are handed to the request processor as given, so a null or empty
            // array is passed through unchanged. "showExternal" and "isPrimaryStandalone" start
            // with a lower-case letter, unlike the other parameter names, and must stay spelled
            // this way.
            webService.addParameter("Sources", sources);
            webService.addParameter("Actions", actions);
            webService.addParameter("showExternal", showExternal);
            webService.addParameter("isPrimaryStandalone", isPrimaryStandalone);

            return webService;
        }

        /**
         * Creates a web service for requesting the list of encounter specific providers
         * @param context The pat encounter context object
         * @param nowEncounterCsn - this may be an empty string
         * @param nowEncounterUci - this may be an empty string
         * @param shouldGetRtlsProviders A boolean to get RTLS info.
         * @return an IWebService with the GetEncounterSpecificProvidersResponse
        */
        @Override
        public IWebService<GetEncounterSpecificProvidersResponse> requestEncounterSpecificProviders(EncounterContext context, String nowEncounterCsn, String nowEncounterUci, boolean shouldGetRtlsProviders) {
            IWebService<GetEncounterSpecificProvidersResponse> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String baseUrl = null;
            // Encounter contexts add one more fallback level at the front: encounter URL, then
            // patient, then user, then the global default. For example, an encounter with no URL
            // but a patient with one uses the patient's URL.
            if (context != null) {
                if (context.getEncounter() != null) {
                    baseUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // The "_2019" suffix selects this variant; requestEncounterSpecificProviders2018 calls
            // the same path under "_2018".
            uriBuilder.encodedPath(baseUrl + "_2019");

            String path = "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviders";
            // The patient index still comes from the context's patient, not from the encounter,
            // even though the encounter can supply the base URL.
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                path = path.replace("{PatientIndex}", "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex());
            }
            uriBuilder.appendEncodedPath(path);
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // Assumes a non-null context, user and organization, as in the other builders.
            webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));

            webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse.class, context));

            // Per the method's contract, the CSN and UCI may be empty strings; they are passed
            // through unchanged, not dropped.
            webService.addParameter("NowEncounterCSN", nowEncounterCsn);
            webService.addParameter("NowEncounterUCI", nowEncounterUci);
            webService.addParameter("ShouldGetRTLSProviders", shouldGetRtlsProviders);

            return webService;
        }

        /**
         * Same endpoint path and parameters as requestEncounterSpecificProviders, but with the
         * "_2018" suffix, and the reply is parsed into GetEncounterSpecificProvidersResponse2018,
         * which holds EncounterSpecificListableProvider2018 items.
         */
        @Override
        public IWebService<GetEncounterSpecificProvidersResponse2018> requestEncounterSpecificProviders2018(EncounterContext context, String nowEncounterCsn, String nowEncounterUci, boolean shouldGetRtlsProviders) {
            IWebService<GetEncounterSpecificProvidersResponse2018> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String baseUrl = null;
            // Same four-level fallback as the 2019 variant: encounter, patient, user, then the
            // global default.
            if (context != null) {
                if (context.getEncounter() != null) {
                    baseUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // With a base "B" and index 3, the URL is
            // "B_2018/3/ClinicalInfo/GetEncounterSpecificProviders".
            uriBuilder.encodedPath(baseUrl + "_2018");

            String path = "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviders";
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                path = path.replace("{PatientIndex}", "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex());
            }
            uriBuilder.appendEncodedPath(path);
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // Requires a non-null context, user and organization, exactly like the 2019 variant.
            webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));

            webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Only the suffix and this response class separate this method from
            // requestEncounterSpecificProviders, so both must change together if the 2018 format
            // changes.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ICareTeamWebServiceAPI.GetEncounterSpecificProvidersResponse2018.class, context));

            webService.addParameter("NowEncounterCSN", nowEncounterCsn);
            webService.addParameter("NowEncounterUCI", nowEncounterUci);
            webService.addParameter("ShouldGetRTLSProviders", shouldGetRtlsProviders);

            return webService;
        }

        /**
         * Requests the bio details of one provider within an encounter under the "_2019" suffix.
         * It identifies the encounter by CSN and UCI and the provider by ProviderID.
         */
        @Override
        public IWebService<GetEncounterSpecificProviderBioResponse> requestEncounterSpecificProviderBioDetails(EncounterContext context, String nowEncounterCsn, String nowEncounterUci, String providerId) {
            IWebService<GetEncounterSpecificProviderBioResponse> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String baseUrl = null;
            // URL fallback: encounter, patient, user, then the global UrlProvider default when all
            // are null or whitespace.
            if (context != null) {
                if (context.getEncounter() != null) {
                    baseUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(baseUrl + "_2019");

            // With index 3 the path becomes
            // "3/ClinicalInfo/GetEncounterSpecificProviderBioDetails"; without an IPEPatientIndex
            // patient the placeholder stays.
            String path = "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviderBioDetails";
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                path = path.replace("{PatientIndex}", "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex());
            }
            uriBuilder.appendEncodedPath(path);
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // Context, user and organization must be non-null here.
            webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));

            webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse.class, context));

            // ProviderID uses the same parameter name as in updateProviderCareTeamStatus, next to
            // the encounter identifiers.
            webService.addParameter("NowEncounterCSN", nowEncounterCsn);
            webService.addParameter("NowEncounterUCI", nowEncounterUci);
            webService.addParameter("ProviderID", providerId);

            return webService;
        }

        /**
         * Same bio-details path and parameters under the "_2018" suffix. Unlike the provider list,
         * it parses into the same GetEncounterSpecificProviderBioResponse class as the "_2019"
         * variant.
         */
        @Override
        public IWebService<GetEncounterSpecificProviderBioResponse> requestEncounterSpecificProviderBioDetails2018(EncounterContext context, String nowEncounterCsn, String nowEncounterUci, String providerId) {
            IWebService<GetEncounterSpecificProviderBioResponse> webService = new WebService<>(false);

            Uri.Builder uriBuilder = new Uri.Builder();
            String baseUrl = null;
            // Same encounter, patient, user and global URL fallback as the other encounter
            // builders.
            if (context != null) {
                if (context.getEncounter() != null) {
                    baseUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // With a base "B" and index 3, the URL is
            // "B_2018/3/ClinicalInfo/GetEncounterSpecificProviderBioDetails".
            uriBuilder.encodedPath(baseUrl + "_2018");

            String path = "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviderBioDetails";
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                path = path.replace("{PatientIndex}", "" + ((IPEPatientIndex) context.getPatient()).getPatientIndex());
            }
            uriBuilder.appendEncodedPath(path);
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // Requires a non-null context, user and organization, like every builder here.
            webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));

            webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Because both bio variants share this response class, a change to its fields affects
            // the "_2018" and "_2019" replies alike.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ICareTeamWebServiceAPI.GetEncounterSpecificProviderBioResponse.class, context));

            // The parameters match the "_2019" bio call exactly, so the suffix alone picks the
            // endpoint version.
            webService.addParameter("NowEncounterCSN", nowEncounterCsn);
            webService.addParameter("NowEncounterUCI", nowEncounterUci);
            webService.addParameter("ProviderID", providerId);

            return webService;
        }
    }

}
