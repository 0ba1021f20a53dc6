/*
 * Builds, but does not run, the request that fetches home-page menus and shortcut items. The base
 * address comes from the signed-in user's interconnect URL, or from the global UrlProvider when
 * the user has none. That base gets a "_2019" suffix and the getmenus path, plus user agent, token
 * authorization, locale, device and website headers. The request and the response are both JSON.
 * The caller attaches listeners and calls run, as MenusLiveModel does.
 */
package com.brivitra.patientengagement.homepage.menu.webservice;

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

public class GeneratedMenuWebServiceAPI {

    /**
     * Created on the first getApi call and returned on every later call.
     */
    private static IMenuWebServiceAPI _instance;

    public static IMenuWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new GeneratedMenuWebServiceAPI.MenuWebServiceAPIImpl();
        }
        return _instance;
    }

    private static class MenuWebServiceAPIImpl implements IMenuWebServiceAPI {
        @Override
        public IWebService<GetMenusResponse> getMenus(final UserContext context, final int shortcuts, final List<String> applicationNames) {
            IWebService<GetMenusResponse> __epicWebService = new WebService<>(true);

            Uri.Builder __epicPath = new Uri.Builder();
            String __epicEd = null;
            String __epicOverrideHost = null;
            // The user's own interconnect URL wins. A blank or missing one falls back to the
            // provider-wide URL below.
            if (context != null && StringUtils.isNullOrWhiteSpace(__epicOverrideHost)) {
                if (context.getUser() != null) {
                    __epicEd = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isNullOrWhiteSpace(__epicEd)) {
                __epicEd = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The suffix is joined straight onto the base string with no separator. Uri.Builder
            // then inserts "/" before the appended path, so a base of "/ic" becomes
            // "/ic_2019/homepage/getmenus".
            __epicPath.encodedPath(__epicEd + "_2019");
            __epicPath.appendEncodedPath("homepage/getmenus");
            __epicWebService.setUrl(__epicPath.build().toString());
            __epicWebService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // The authorization header is a fixed scheme word, a space, and the user's token.
            __epicWebService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            __epicWebService.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            __epicWebService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            __epicWebService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            __epicWebService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response body is parsed from JSON into GetMenusResponse, with the user context
            // passed to the processor.
            __epicWebService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetMenusResponse.class, context));
            // The shortcut count and the supported application names go out as request parameters.
            // MenusLiveModel sends 4 and its application key list.
            __epicWebService.addParameter("TotalShortcutButtons", shortcuts);
            __epicWebService.addParameter("SupportedApplications", applicationNames);
            return __epicWebService;
        }
    }
}
