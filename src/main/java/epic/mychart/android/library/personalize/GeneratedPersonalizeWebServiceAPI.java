/*
 * Builds, but does not run, the JSON web-service request that saves a user's personal preferences.
 * A lazily created singleton implementation is handed out by `getApi`. Each call to its one
 * builder method produces a new `WebService` object. The request URL comes from the signed-in
 * user's Interconnect URL when one is set, otherwise from the global `UrlProvider`. Auth, locale,
 * device and website headers are taken from the same `UserContext`.
 */
package epic.mychart.android.library.personalize;

import android.net.Uri;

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

import java.util.List;

public class GeneratedPersonalizeWebServiceAPI {

    /**
     * Created on the first `getApi` call and reused by every later call.
     */
    private static IPersonalizeWebServiceAPI _instance;
    public static IPersonalizeWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new PersonalizeWebServiceAPIImpl();
        }
        return _instance;
    }

    private static class PersonalizeWebServiceAPIImpl implements IPersonalizeWebServiceAPI  {

        @Override
        public IWebService<SavePersonalPreferencesResponse> getSavePersonalPreferencesWebService(
                UserContext context, List<PersonalPreferences> updatedPersonalPreferencesList) {
            IWebService<SavePersonalPreferencesResponse> ws = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String baseURL = null;
            // The user's own Interconnect URL is preferred; `baseURL` starts null, so this check
            // only asks whether a user is present.
            if (context != null) {
                if (StringUtils.isNullOrWhiteSpace(baseURL) && context.getUser() != null) {
                    baseURL = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // Falls back to the app-wide Interconnect URL when the context has no user or the
            // user's URL is blank.
            if (StringUtils.isNullOrWhiteSpace(baseURL)) {
                baseURL = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // No scheme or authority is set, so the whole base URL sits in the path. The suffix is
            // glued on with no separator and the next segment gets a slash. For example, a base
            // ending in "Service" yields "Service_2019/Preferences/SavePersonalPreferences".
            uriBuilder.encodedPath(baseURL + "_2019");
            uriBuilder.appendEncodedPath("Preferences/SavePersonalPreferences");
            ws.setUrl(uriBuilder.build().toString());
            ws.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            ws.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            ws.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            ws.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            ws.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The JSON response is parsed into `SavePersonalPreferencesResponse`, which the
            // caller's complete listener receives.
            ws.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, SavePersonalPreferencesResponse.class, context));
            // The list is sent as the JSON body field "UpdatedPersonalPreferencesList" through the
            // JSON request processor.
            ws.addParameter("UpdatedPersonalPreferencesList", updatedPersonalPreferencesList);
            return ws;
        }
    }
}
