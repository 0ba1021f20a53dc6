/*
 * Builds a configured but not yet started web service call that asks the server for a share token
 * for the patient in a PatientContext. getApi creates one implementation on its first call and
 * returns that same object on later calls. To pick the base URL, the implementation tries the
 * patient's Interconnect URL, then the user's, then the app-wide UrlProvider. It fills the patient
 * index into the endpoint path and sets the user agent, the authorization token and the locale,
 * device and website headers. It also attaches JSON processors and adds the typed name as a
 * parameter. The caller attaches listeners and calls run.
 */
package com.brivitra.patientengagement.shareeverywhere;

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

public class GeneratedShareEverywhereWebServiceAPI {

    /**
     * Stays null until the first getApi call, then holds the one implementation that every later
     * call returns.
     */
    private static IShareEverywhereWebServiceAPI _instance = null;

    public static IShareEverywhereWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new ShareEverywhereWebServiceAPIImpl();
        }
        return _instance;
    }

    private static class ShareEverywhereWebServiceAPIImpl implements IShareEverywhereWebServiceAPI {
        @Override
        public IWebService<ShareTokenResponse> requestShareEverywhereToken(PatientContext patientContext, String code) {
            IWebService<ShareTokenResponse> webService = new WebService<ShareTokenResponse>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;

            // Each fallback is used only when the earlier source gave a null or whitespace URL.
            // For example, a blank patient URL and a set user URL gives the user URL, and a blank
            // user URL as well falls through to UrlProvider.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isNullOrWhiteSpace(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // A fixed suffix is added to the base URL, and encodedPath takes the result as already
            // encoded. The endpoint segments are then appended after it.
            builder.encodedPath(baseUrl + "_2017");
            String endpoint = "{PatientIndex}/ShareEverywhere/GetShareToken";

            // When the patient does not implement IPEPatientIndex, the placeholder text stays in
            // the path as written.
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                // Adding "" turns the index into text. An index of 3 gives
                // "3/ShareEverywhere/GetShareToken".
                endpoint = endpoint.replace("{PatientIndex}", ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(endpoint);
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // The token, locale, device ID and website name are read from the context's user and
            // organization, so both must be present by this point.
            webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            webService.addHeader("X-Epic-Locale", patientContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The reply is parsed from JSON into a ShareTokenResponse, and the processor is also
            // given the patient context.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ShareTokenResponse.class, patientContext));
            // The recipient name the user typed is sent as the AccessorName parameter.
            webService.addParameter("AccessorName", code);

            return webService;

        }
    }
}
