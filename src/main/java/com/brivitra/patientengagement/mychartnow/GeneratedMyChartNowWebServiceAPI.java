/*
 * Builds two configured JSON web service requests, one for the current context and one for a badge
 * count, without running them. getApi lazily creates one shared implementation and returns it on
 * each later call. Each method resolves a base URL by walking from the most specific session
 * object to the most general, with UrlProvider as the fallback. It then adds a versioned suffix
 * and a patient-indexed path, and sets the user agent, token authorization, locale, device and
 * website headers, the JSON processors and the request parameters.
 */
package com.brivitra.patientengagement.mychartnow;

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
import com.brivitra.patientengagement.mychartnow.models.BadgeCountResponse;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

/***************************************
 **** WARNING: AUTO-GENERATED FILE *****
 ****************************************/
public class GeneratedMyChartNowWebServiceAPI {

    /**
     * Created on first getApi call and reused for the process lifetime; there is no
     * synchronization around the null check.
     */
    private static IMyChartNowWebServiceAPI _instance;

    public static IMyChartNowWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new MyChartNowWebServiceAPIImpl();
        }
        return _instance;
    }

    private static class MyChartNowWebServiceAPIImpl implements IMyChartNowWebServiceAPI {


        @Override
        public IWebService<NowInfo> getCurrentContext(PatientContext context, boolean includeNonOriginalFeatures) {
            IWebService<NowInfo> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            // An empty string is used so that blank or null results at each level are caught by
            // isNullOrWhiteSpace. The lookup order is patient URL, then user URL, then the global
            // UrlProvider URL.
            String baseWebServiceUrl = "";
            if (context != null) {
                if (context.getPatient() != null) {
                    baseWebServiceUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseWebServiceUrl) && context.getUser() != null) {
                    baseWebServiceUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(baseWebServiceUrl)) {
                baseWebServiceUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The version suffix is appended straight onto the base string with no separator, so a
            // base of "X" becomes "X_2018" before the path segments are added.
            builder.encodedPath(baseWebServiceUrl + "_2018");
            String path = "{PatientIndex}/Now/GetCurrentContext";
            // The placeholder is replaced only when the patient implements IPEPatientIndex. For
            // index 3 the path becomes "3/Now/GetCurrentContext", which appendEncodedPath joins
            // under the base as ".../X_2018/3/Now/GetCurrentContext".
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                path = path.replace("{PatientIndex}", ((IPEPatientIndex) context.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(path);
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // From here on, context, its user and its organization are dereferenced without
            // checks, so this method requires a non-null context with both set. The authorization
            // value is the scheme word, a space, then the user's token.
            webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));

            webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor receives the context along with the NowInfo target class.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, NowInfo.class, context));


            // Sent as a request parameter alongside the JSON request processor, not as part of the
            // URL path.
            webService.addParameter("IncludeNonOriginalFeatures", includeNonOriginalFeatures);
            return webService;
        }

        /**
         * Same build steps as getCurrentContext, but the encounter's URL is tried before the
         * patient's and the user's, and it uses a different version suffix.
         */
        @Override
        public IWebService<BadgeCountResponse> getBadgeCount(String identifier, EncounterContext context, String nowEncounterCSN, String nowEncounterUCI) {
            IWebService<BadgeCountResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseWebServiceUrl = "";
            if (context != null) {
                if (context.getEncounter() != null) {
                    baseWebServiceUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseWebServiceUrl) && context.getPatient() != null) {
                    baseWebServiceUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseWebServiceUrl) && context.getUser() != null) {
                    baseWebServiceUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(baseWebServiceUrl)) {
                baseWebServiceUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The "_2019" suffix means a base of "X" yields
            // ".../X_2019/{index}/Now/GetBadgeCount".
            builder.encodedPath(baseWebServiceUrl + "_2019");
            String path = "{PatientIndex}/Now/GetBadgeCount";
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                path = path.replace("{PatientIndex}", ((IPEPatientIndex) context.getPatient()).getPatientIndex() + "");
            }
            builder.appendEncodedPath(path);
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));

            webService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, BadgeCountResponse.class, context));

            // The caller's identifier is sent under the parameter name "Name", along with both
            // encounter values.
            webService.addParameter("Name", identifier);
            webService.addParameter("NowEncounterCSN", nowEncounterCSN);
            webService.addParameter("NowEncounterUCI", nowEncounterUCI);
            return webService;
        }
    }
}
