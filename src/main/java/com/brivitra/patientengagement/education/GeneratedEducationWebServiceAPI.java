/*
 * Builds, but does not send, web-service requests that list education titles, fetch one education
 * item and post status updates. getApi hands out one lazily created instance of the private
 * implementation. Each method finds a host by falling back through the context's URLs to a
 * provider default, then adds a suffix and a path scoped to the patient index. It then sets the
 * user agent, an authorization token, locale, device ID and website-name headers, JSON processors
 * and named parameters. Inpatient variants try the encounter's URL first and send the current
 * encounter identifiers, while outpatient variants start at the patient.
 */
package com.brivitra.patientengagement.education;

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
import com.brivitra.patientengagement.education.models.EducationStatusUpdate;
import com.brivitra.patientengagement.education.models.GetBookResponse;
import com.brivitra.patientengagement.education.models.GetTitlesResponse;

import java.util.List;

public class GeneratedEducationWebServiceAPI {
	
	/**
	 * Holds the implementation once getApi has created it; every later call returns this same
	 * object.
	 */
	private static IEducationWebServiceAPI _instance;
	/**
	 * Creates the implementation on the first call, while the field is still null.
	 */
	public static IEducationWebServiceAPI getApi() {
		if(_instance == null) {
			_instance = new EducationWebServiceAPIImpl();
		}
		return _instance;
	}
	
	/**
	 * Each method repeats the same order: resolve host, build path, set headers and processors,
	 * add parameters, return the unsent service.
	 */
	private static class EducationWebServiceAPIImpl implements IEducationWebServiceAPI {
	
	
		@Override
		public IWebService<GetTitlesResponse> getAllEducationTitlesForInpatientContext(com.brivitra.patientengagement.core.session.EncounterContext encounterContext, java.lang.String nowEncounterCsn, java.lang.String nowEncounterUci) {
			IWebService<GetTitlesResponse> service = new WebService<>(false);
			final Uri.Builder url = new Uri.Builder();
			// Host lookup order is encounter, then patient, then user. A null or whitespace-only
			// value moves on to the next source. For example, if the encounter returns "  " and
			// the patient returns a URL, the patient's URL is used.
			String host = null;
			if(encounterContext != null) {
				if(encounterContext.getEncounter() != null) {
					host = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
				}
				if(StringUtils.isNullOrWhiteSpace(host) && encounterContext.getPatient() != null) {
					host = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
				}
				if(StringUtils.isNullOrWhiteSpace(host) && encounterContext.getUser() != null) {
					host = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
				}
			}
			// Reached when the context is null or none of its sources gave a usable URL, so the
			// request always has some base.
			if(StringUtils.isNullOrWhiteSpace(host)) {
				host = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
			}
			url.encodedPath(host + "_2018");
			String path;
			// When the patient exposes a patient index, it replaces the placeholder, e.g. index 3
			// gives "3/Education/GetEducationTitles". Otherwise the template text is used
			// unchanged.
			if(encounterContext != null && encounterContext.getPatient() instanceof com.brivitra.patientengagement.core.session.IPEPatientIndex) {
				path = "{PatientIndex}/Education/GetEducationTitles".replace("{PatientIndex}", "" + ((com.brivitra.patientengagement.core.session.IPEPatientIndex)encounterContext.getPatient()).getPatientIndex());
			} else {
				path = "{PatientIndex}/Education/GetEducationTitles";
			}
			url.appendEncodedPath(path);
			service.setUrl(url.build().toString());
			service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
			// The authorization value is a fixed scheme word, a space, then the user's token of
			// the given type.
			service.setAuthorization("MyChart " + encounterContext.getUser().getToken(TokenType.MyChart));
			// Locale, device ID and website name come from the user and the organization and are
			// sent as custom headers.
			service.addHeader("X-Epic-Locale", encounterContext.getUser().getLocaleString());
			service.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
			service.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
			service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
			// The response is parsed as JSON into GetTitlesResponse, with the context handed to
			// the response processor.
			service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetTitlesResponse.class, encounterContext));
			// The current encounter's identifiers go as named request parameters.
			service.addParameter("NowEncounterCSN", nowEncounterCsn);
			service.addParameter("NowEncounterUCI", nowEncounterUci);
			return service;
		}
		
		
		@Override
		public IWebService<GetTitlesResponse> getAllEducationTitlesForOutpatientContext(java.lang.String titleId, com.brivitra.patientengagement.core.session.PatientContext patientContext) {
			IWebService<GetTitlesResponse> service = new WebService<>(false);
			final Uri.Builder url = new Uri.Builder();
			String host = null;
			if(patientContext != null) {
				if(patientContext.getPatient() != null) {
					host = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
				}
				if(StringUtils.isNullOrWhiteSpace(host) && patientContext.getUser() != null) {
					host = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
				}
			}
			if(StringUtils.isNullOrWhiteSpace(host)) {
				host = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
			}
			url.encodedPath(host + "_2018");
			String path;
			// Same index substitution as the inpatient form, using the patient taken from the
			// PatientContext.
			if(patientContext != null && patientContext.getPatient() instanceof com.brivitra.patientengagement.core.session.IPEPatientIndex) {
				path = "{PatientIndex}/Education/GetEducationTitles".replace("{PatientIndex}", "" + ((com.brivitra.patientengagement.core.session.IPEPatientIndex)patientContext.getPatient()).getPatientIndex());
			} else {
				path = "{PatientIndex}/Education/GetEducationTitles";
			}
			url.appendEncodedPath(path);
			service.setUrl(url.build().toString());
			service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
			service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
			service.addHeader("X-Epic-Locale", patientContext.getUser().getLocaleString());
			service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
			service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
			service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
			service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetTitlesResponse.class, patientContext));
			// TitleId is the only request parameter; the encounter identifiers are not sent.
			service.addParameter("TitleId", titleId);
			return service;
		}
		
		
		@Override
		public IWebService<GetBookResponse> getEducationTitleForInpatient(java.lang.String titleId, com.brivitra.patientengagement.core.session.EncounterContext encounterContext, java.lang.String nowEncounterCsn, java.lang.String nowEncounterUci) {
			IWebService<GetBookResponse> service = new WebService<>(false);
			final Uri.Builder url = new Uri.Builder();
			String host = null;
			if(encounterContext != null) {
				if(encounterContext.getEncounter() != null) {
					host = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
				}
				if(StringUtils.isNullOrWhiteSpace(host) && encounterContext.getPatient() != null) {
					host = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
				}
				if(StringUtils.isNullOrWhiteSpace(host) && encounterContext.getUser() != null) {
					host = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
				}
			}
			if(StringUtils.isNullOrWhiteSpace(host)) {
				host = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
			}
			url.encodedPath(host + "_2018");
			String path;
			// The path template matches the title-list calls; only the response type and
			// parameters differ.
			if(encounterContext != null && encounterContext.getPatient() instanceof com.brivitra.patientengagement.core.session.IPEPatientIndex) {
				path = "{PatientIndex}/Education/GetEducationTitles".replace("{PatientIndex}", "" + ((com.brivitra.patientengagement.core.session.IPEPatientIndex)encounterContext.getPatient()).getPatientIndex());
			} else {
				path = "{PatientIndex}/Education/GetEducationTitles";
			}
			url.appendEncodedPath(path);
			service.setUrl(url.build().toString());
			service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
			service.setAuthorization("MyChart " + encounterContext.getUser().getToken(TokenType.MyChart));
			service.addHeader("X-Epic-Locale", encounterContext.getUser().getLocaleString());
			service.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
			service.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
			service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
			service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetBookResponse.class, encounterContext));
			// TitleId is added before the two encounter identifiers, which follow the same naming
			// as the inpatient title-list call.
			service.addParameter("TitleId", titleId);
			service.addParameter("NowEncounterCSN", nowEncounterCsn);
			service.addParameter("NowEncounterUCI", nowEncounterUci);
			return service;
		}
		
		
		@Override
		public IWebService<GetBookResponse> getEducationTitleForOutpatient(java.lang.String titleId, com.brivitra.patientengagement.core.session.PatientContext patientContext) {
			IWebService<GetBookResponse> service = new WebService<>(false);
			final Uri.Builder url = new Uri.Builder();
			String host = null;
			if(patientContext != null) {
				if(patientContext.getPatient() != null) {
					host = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
				}
				if(StringUtils.isNullOrWhiteSpace(host) && patientContext.getUser() != null) {
					host = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
				}
			}
			if(StringUtils.isNullOrWhiteSpace(host)) {
				host = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
			}
			url.encodedPath(host + "_2018");
			String path;
			if(patientContext != null && patientContext.getPatient() instanceof com.brivitra.patientengagement.core.session.IPEPatientIndex) {
				path = "{PatientIndex}/Education/GetEducationTitles".replace("{PatientIndex}", "" + ((com.brivitra.patientengagement.core.session.IPEPatientIndex)patientContext.getPatient()).getPatientIndex());
			} else {
				path = "{PatientIndex}/Education/GetEducationTitles";
			}
			url.appendEncodedPath(path);
			service.setUrl(url.build().toString());
			service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
			service.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
			service.addHeader("X-Epic-Locale", patientContext.getUser().getLocaleString());
			service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
			service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
			service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
			// The response is parsed into GetBookResponse with the patient context passed along.
			service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetBookResponse.class, patientContext));
			service.addParameter("TitleId", titleId);
			return service;
		}
		
		
		@Override
		public IWebService<Void> updateEducationStatuses(List<EducationStatusUpdate> educationStatusUpdates, com.brivitra.patientengagement.core.session.EncounterContext encounterContext, java.lang.String nowEncounterCsn, java.lang.String nowEncounterUci) {
			IWebService<Void> service = new WebService<>(false);
			final Uri.Builder url = new Uri.Builder();
			String host = null;
			if(encounterContext != null) {
				if(encounterContext.getEncounter() != null) {
					host = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
				}
				if(StringUtils.isNullOrWhiteSpace(host) && encounterContext.getPatient() != null) {
					host = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
				}
				if(StringUtils.isNullOrWhiteSpace(host) && encounterContext.getUser() != null) {
					host = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
				}
			}
			if(StringUtils.isNullOrWhiteSpace(host)) {
				host = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
			}
			url.encodedPath(host + "_2018");
			String path;
			if(encounterContext != null && encounterContext.getPatient() instanceof com.brivitra.patientengagement.core.session.IPEPatientIndex) {
				// Targets UpdateEducationStatus instead of GetEducationTitles, with the same index
				// substitution.
				path = "{PatientIndex}/Education/UpdateEducationStatus".replace("{PatientIndex}", "" + ((com.brivitra.patientengagement.core.session.IPEPatientIndex)encounterContext.getPatient()).getPatientIndex());
			} else {
				path = "{PatientIndex}/Education/UpdateEducationStatus";
			}
			url.appendEncodedPath(path);
			service.setUrl(url.build().toString());
			service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
			service.setAuthorization("MyChart " + encounterContext.getUser().getToken(TokenType.MyChart));
			service.addHeader("X-Epic-Locale", encounterContext.getUser().getLocaleString());
			service.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
			service.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
			service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
			// Void.class is given as the response type, so the caller gets no parsed body.
			service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, Void.class, encounterContext));
			// The whole list is added as a single "Statuses" parameter beside the encounter
			// identifiers.
			service.addParameter("Statuses", educationStatusUpdates);
			service.addParameter("NowEncounterCSN", nowEncounterCsn);
			service.addParameter("NowEncounterUCI", nowEncounterUci);
			return service;
		}
		
	
	}
	
}
