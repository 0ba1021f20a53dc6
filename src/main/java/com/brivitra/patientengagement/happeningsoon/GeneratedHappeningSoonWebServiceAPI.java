/*
 * Builds configured request objects for an inpatient schedule and for five kinds of inpatient
 * event details, without sending them. Each method finds a base URL by falling back from the
 * encounter to the patient, then the user, then a global provider. It appends a fixed suffix and
 * an endpoint path that embeds the patient index when the patient exposes one. It then sets the
 * user agent, an authorization header built from the user's token, locale, device and website
 * headers, JSON request and response processors and the call's named parameters. The caller
 * receives the object and runs it, and a lazily created instance exposes the builders through the
 * interface.
 */
package com.brivitra.patientengagement.happeningsoon;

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
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientAppointmentEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientMedAdminEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientScheduleResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientSurgeryEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientTaskEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientUserEventDetailsResponse;

import java.util.Date;

/**
 * Holds the lazily created implementation; callers reach the request builders only through getApi.
 */
public class GeneratedHappeningSoonWebServiceAPI {
    /**
     * Has no fields, so every call builds a fresh, independent request object and nothing carries
     * over from one call to the next.
     */
    private static class HappeningSoonWebServiceAPIImpl implements IHappeningSoonWebServiceAPI {
        @Override
        public IWebService<GetInpatientScheduleResponse> getInpatientSchedule(EncounterContext context, String nowEncounterCSN, String nowEncounterUCI, Date start, Date end) {
            // A new request object per call; its type argument must agree with the response class
            // handed to the response processor further down.
            IWebService<GetInpatientScheduleResponse> webService = new WebService<>(false);

            //Web Service Url
            Uri.Builder builder = new Uri.Builder();

            // The base URL is looked up in priority order: encounter, then patient, then user.
            // Each later source is asked only while the value so far is null or whitespace.
            String baseUrl = null;
            // With a null context all three lookups are skipped and baseUrl stays null, which
            // sends the code to the global fallback below.
            if (context != null) {
                if (context.getEncounter() != null) {
                    baseUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                // Example: the encounter returns a blank string and the patient returns a
                // non-blank URL. The patient's URL is kept and the user is never asked.
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                // The user is the last source taken from the context; after it, only the global
                // provider remains.
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null){
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // If no context source gave a non-blank URL, UrlProvider's URL for the same type is
            // used. The suffix is concatenated directly onto the base with no separator, so a base
            // B becomes B_2018. No scheme or authority is set on the builder, so the full base URL
            // is carried inside the encoded path and must already be encoded.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2018");
            // appendEncodedPath adds this segment after a slash. When the patient implements
            // IPEPatientIndex, its index replaces the placeholder: index 42 gives
            // 42/EncounterSchedule/GetInpatientSchedule. For any other patient, or a null context,
            // the literal {PatientIndex} text stays in the path unreplaced.
            builder.appendEncodedPath((context != null && context.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/EncounterSchedule/GetInpatientSchedule".replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "") : "{PatientIndex}/EncounterSchedule/GetInpatientSchedule");
            // The URL is fixed at this point; the remaining steps only add headers, processors and
            // parameters.
            webService.setUrl(builder.build().toString());

            //Headers
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // The authorization value is a fixed scheme word, a space and the user's token of the
            // given token type.
            webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            // Unlike the other headers, this one comes from the organization, not the user.
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            //Request Format
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            //Response Format
            webService.setResponseProcessor(WebProcessorProvider.<GetInpatientScheduleResponse>getResponseProcessor(ResponseFormat.JSON,GetInpatientScheduleResponse.class, context));

            // The two encounter strings go in under the keys the server reads, with capitalised
            // names that differ from the Java parameter names.
            webService.addParameter("NowEncounterCSN", nowEncounterCSN);
            webService.addParameter("NowEncounterUCI", nowEncounterUCI);
            // The dates are handed over as Date objects, so their form on the wire is decided by
            // the JSON request processor set above.
            webService.addParameter("Start", start);
            webService.addParameter("End", end);


            // Returned without being run; sending the request and handling its result are left to
            // the caller.
            return webService;
        }
    
        /**
         * Follows the same URL, header and processor steps as getInpatientSchedule but targets the
         * appointment details endpoint and response type. In the request, an event ID takes the
         * place of the date range.
         */
        @Override
        public IWebService<GetInpatientAppointmentEventDetailsResponse> getInpatientAppointmentEventDetails(EncounterContext context, String nowEncounterCSN, String nowEncounterUCI, String eventId) {
            IWebService<GetInpatientAppointmentEventDetailsResponse> webService = new WebService<>(false);

            //Web Service Url
            Uri.Builder builder = new Uri.Builder();

            // The same encounter, patient, user fallback as above. The steps are copied into each
            // method, so a change to the lookup order or the suffix must be repeated in all six
            // methods.
            String baseUrl = null;
            if (context != null) {
                if (context.getEncounter() != null) {
                    baseUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null){
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            builder.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2018");
            // The endpoint name in this path and the response class given to the response
            // processor below must describe the same call, because the response is parsed as that
            // class.
            builder.appendEncodedPath((context != null && context.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/EncounterSchedule/GetInpatientAppointmentEventDetails".replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "") : "{PatientIndex}/EncounterSchedule/GetInpatientAppointmentEventDetails");
            // As in the schedule request, a patient without an index leaves the placeholder in the
            // built URL.
            webService.setUrl(builder.build().toString());

            //Headers
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            // The same five headers as every other request in this class, read from the same
            // context objects.
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            //Request Format
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            //Response Format
            webService.setResponseProcessor(WebProcessorProvider.<GetInpatientAppointmentEventDetailsResponse>getResponseProcessor(ResponseFormat.JSON,GetInpatientAppointmentEventDetailsResponse.class, context));

            webService.addParameter("NowEncounterCSN", nowEncounterCSN);
            webService.addParameter("NowEncounterUCI", nowEncounterUCI);
            // The event ID is sent under the key EventID, and it is the only parameter that tells
            // the detail calls apart by event.
            webService.addParameter("EventID", eventId);


            // Returned unsent, like every builder here.
            return webService;
        }
    
        /**
         * Medication administration details: built exactly like the appointment request, differing
         * only in endpoint name and response type.
         */
        @Override
        public IWebService<GetInpatientMedAdminEventDetailsResponse> getInpatientMedAdminEventDetails(EncounterContext context, String nowEncounterCSN, String nowEncounterUCI, String eventId) {
            IWebService<GetInpatientMedAdminEventDetailsResponse> webService = new WebService<>(false);

            //Web Service Url
            Uri.Builder builder = new Uri.Builder();

            String baseUrl = null;
            if (context != null) {
                if (context.getEncounter() != null) {
                    baseUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null){
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            builder.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2018");
            // Only the endpoint name differs from the other detail paths; the placeholder rule is
            // the same.
            builder.appendEncodedPath((context != null && context.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/EncounterSchedule/GetInpatientMedAdminEventDetails".replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "") : "{PatientIndex}/EncounterSchedule/GetInpatientMedAdminEventDetails");
            webService.setUrl(builder.build().toString());

            //Headers
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            //Request Format
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            //Response Format
            webService.setResponseProcessor(WebProcessorProvider.<GetInpatientMedAdminEventDetailsResponse>getResponseProcessor(ResponseFormat.JSON,GetInpatientMedAdminEventDetailsResponse.class, context));

            webService.addParameter("NowEncounterCSN", nowEncounterCSN);
            webService.addParameter("NowEncounterUCI", nowEncounterUCI);
            // The same EventID key as in the other detail calls.
            webService.addParameter("EventID", eventId);


            return webService;
        }
    
        /**
         * Surgery details: the same steps and parameters as the other detail requests, with their
         * own endpoint and response type.
         */
        @Override
        public IWebService<GetInpatientSurgeryEventDetailsResponse> getInpatientSurgeryEventDetails(EncounterContext context, String nowEncounterCSN, String nowEncounterUCI, String eventId) {
            IWebService<GetInpatientSurgeryEventDetailsResponse> webService = new WebService<>(false);

            //Web Service Url
            Uri.Builder builder = new Uri.Builder();

            String baseUrl = null;
            if (context != null) {
                if (context.getEncounter() != null) {
                    baseUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null){
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            builder.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2018");
            // The endpoint name here pairs with GetInpatientSurgeryEventDetailsResponse in the
            // response processor below.
            builder.appendEncodedPath((context != null && context.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/EncounterSchedule/GetInpatientSurgeryEventDetails".replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "") : "{PatientIndex}/EncounterSchedule/GetInpatientSurgeryEventDetails");
            webService.setUrl(builder.build().toString());

            //Headers
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            //Request Format
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            //Response Format
            webService.setResponseProcessor(WebProcessorProvider.<GetInpatientSurgeryEventDetailsResponse>getResponseProcessor(ResponseFormat.JSON,GetInpatientSurgeryEventDetailsResponse.class, context));

            webService.addParameter("NowEncounterCSN", nowEncounterCSN);
            webService.addParameter("NowEncounterUCI", nowEncounterUCI);
            webService.addParameter("EventID", eventId);


            return webService;
        }
    
        /**
         * Task details: the same steps and parameters as the other detail requests, with their own
         * endpoint and response type.
         */
        @Override
        public IWebService<GetInpatientTaskEventDetailsResponse> getInpatientTaskEventDetails(EncounterContext context, String nowEncounterCSN, String nowEncounterUCI, String eventId) {
            IWebService<GetInpatientTaskEventDetailsResponse> webService = new WebService<>(false);

            //Web Service Url
            Uri.Builder builder = new Uri.Builder();

            String baseUrl = null;
            if (context != null) {
                if (context.getEncounter() != null) {
                    baseUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null){
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            builder.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2018");
            // The endpoint name here pairs with GetInpatientTaskEventDetailsResponse in the
            // response processor below.
            builder.appendEncodedPath((context != null && context.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/EncounterSchedule/GetInpatientTaskEventDetails".replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "") : "{PatientIndex}/EncounterSchedule/GetInpatientTaskEventDetails");
            webService.setUrl(builder.build().toString());

            //Headers
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            //Request Format
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            //Response Format
            webService.setResponseProcessor(WebProcessorProvider.<GetInpatientTaskEventDetailsResponse>getResponseProcessor(ResponseFormat.JSON,GetInpatientTaskEventDetailsResponse.class, context));

            webService.addParameter("NowEncounterCSN", nowEncounterCSN);
            webService.addParameter("NowEncounterUCI", nowEncounterUCI);
            webService.addParameter("EventID", eventId);


            return webService;
        }
    
        /**
         * User event details: the same steps and parameters as the other detail requests, with
         * their own endpoint and response type.
         */
        @Override
        public IWebService<GetInpatientUserEventDetailsResponse> getInpatientUserEventDetails(EncounterContext context, String nowEncounterCSN, String nowEncounterUCI, String eventId) {
            IWebService<GetInpatientUserEventDetailsResponse> webService = new WebService<>(false);

            //Web Service Url
            Uri.Builder builder = new Uri.Builder();

            String baseUrl = null;
            if (context != null) {
                if (context.getEncounter() != null) {
                    baseUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null){
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            builder.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2018");
            // The endpoint name here pairs with GetInpatientUserEventDetailsResponse in the
            // response processor below.
            builder.appendEncodedPath((context != null && context.getPatient() instanceof IPEPatientIndex) ? "{PatientIndex}/EncounterSchedule/GetInpatientUserEventDetails".replace("{PatientIndex}", ((IPEPatientIndex)context.getPatient()).getPatientIndex() + "") : "{PatientIndex}/EncounterSchedule/GetInpatientUserEventDetails");
            webService.setUrl(builder.build().toString());

            //Headers
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            //Request Format
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            //Response Format
            webService.setResponseProcessor(WebProcessorProvider.<GetInpatientUserEventDetailsResponse>getResponseProcessor(ResponseFormat.JSON,GetInpatientUserEventDetailsResponse.class, context));

            webService.addParameter("NowEncounterCSN", nowEncounterCSN);
            webService.addParameter("NowEncounterUCI", nowEncounterUCI);
            webService.addParameter("EventID", eventId);


            return webService;
        }
    }

    /**
     * Null until the first getApi call; after that it holds the single shared implementation.
     */
    private static IHappeningSoonWebServiceAPI _instance = null;

    /**
     * Creates the implementation on the first call and returns that same object on every later
     * call. Because the implementation holds no state, callers that share it do not affect each
     * other.
     */
    public static IHappeningSoonWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new HappeningSoonWebServiceAPIImpl();
        }
        return _instance;
    }
}
