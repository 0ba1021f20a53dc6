/*
 * Builds, but does not run, the request that asks the server for a MyChart page address. It takes
 * the base address from the patient, then the user, then the app-wide provider. It adds the
 * patient index to the path and sends the user's token and headers. The args' parameters become a
 * JSON list of name-value objects, and a no-cache header is added when WebSessionManager's debug
 * setting asks for one.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Web service calls of the web session.
 */
public final class WebSessionWebServiceAPIHelper {

    /**
     * The class only has static methods, so the private constructor keeps it from being made.
     */
    private WebSessionWebServiceAPIHelper() {
    }

    /**
     * Builds the request for the address of the MyChart page of args' mode within the web session:
     * a JSON POST to {Interconnect}_2019/{PatientIndex}/WebSession/GetMyChartUrl with the body
     * {"Mode": mode, "Parameters": [{"Name": name, "Value": value}, ...]}, answered with
     * {"RedirectURL": address, "AllowedHosts": [hosts]}.
     *
     * @return the request, not yet run; null when args have no user to ask for.
     */
    public static IWebService<GetMyChartUrlResponse> requestMyChartUrl(MyChartWebArgs args) {
        // A null patient context is allowed and just leaves the patient out; only a missing user
        // makes the method return null.
        if (args == null || args.getUserContext() == null || args.getUserContext().getUser() == null) {
            return null;
        }
        UserContext userContext = args.getUserContext();
        PatientContext patientContext = args.getPatientContext();
        IPEUser user = userContext.getUser();
        IPEPatient patient = patientContext != null ? patientContext.getPatient() : null;

        // A missing or blank address falls through each step, so a patient without its own
        // Interconnect address uses the user's address, and failing that the one from UrlProvider.
        String baseUrl = patient != null ? patient.getWebServiceUrl(UrlType.Interconnect) : null;
        if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
            baseUrl = user.getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }
        // A patient that is not an IPEPatientIndex gets index 0; for index 3 the path ends in
        // _2019/3/WebSession/GetMyChartUrl.
        int patientIndex = patient instanceof IPEPatientIndex ? ((IPEPatientIndex) patient).getPatientIndex() : 0;
        Uri.Builder uri = new Uri.Builder();
        // "_2019" is joined to the base with no slash between them, while appendEncodedPath puts a
        // slash before the index segment.
        uri.encodedPath(baseUrl + "_2019");
        uri.appendEncodedPath(patientIndex + "/WebSession/GetMyChartUrl");

        IWebService<GetMyChartUrlResponse> service = new WebService<>(false);
        service.setUrl(uri.build().toString());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        // The MyChart token goes into the Authorization header after the "MyChart " prefix.
        service.setAuthorization("MyChart " + user.getToken(TokenType.MyChart));
        service.addHeader("X-Epic-Locale", user.getLocaleString());
        service.addHeader("X-Epic-DeviceID", user.getDeviceID());
        // The website name header is only sent when the user context knows its organization.
        if (userContext.getOrganization() != null) {
            service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
        }
        if (WebSessionManager.isNoCache()) {
            service.addHeader("Cache-Control", "no-cache");
        }

        // Each pair is a LinkedHashMap, so Name is written before Value; with no parameters an
        // empty list is still sent.
        List<Map<String, String>> parameters = new ArrayList<>();
        if (args.getParameters() != null) {
            for (Parameter parameter : args.getParameters()) {
                Map<String, String> pair = new LinkedHashMap<>();
                pair.put("Name", parameter.getName());
                pair.put("Value", parameter.getValue());
                parameters.add(pair);
            }
        }
        service.addParameter("Mode", args.getMode());
        service.addParameter("Parameters", parameters);

        service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        // The response is parsed as JSON into GetMyChartUrlResponse, and the user context goes to
        // the processor along with it.
        service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, userContext));
        return service;
    }
}
