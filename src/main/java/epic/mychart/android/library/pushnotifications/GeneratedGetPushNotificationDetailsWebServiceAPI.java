/*
 * Builds the web service that asks the server for one push notification's details. getApi lazily
 * creates and then reuses a single implementation of IGetPushNotificationDetailsWebServiceAPI.
 * That implementation sets the service URL from the user's Interconnect URL, or else from
 * UrlProvider, then adds the user agent, authorization and X-Epic headers. It adds JSON request
 * and response processors and the PushNotificationID parameter, and returns the service.
 */
package epic.mychart.android.library.pushnotifications;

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

public class GeneratedGetPushNotificationDetailsWebServiceAPI {

	private static IGetPushNotificationDetailsWebServiceAPI _instance;

	/**
	 * Creates the implementation on first call and returns the same instance after that.
	 */
	public static IGetPushNotificationDetailsWebServiceAPI getApi() {
		if (_instance == null) {
			_instance = new GetPushNotificationDetailsWebServiceAPIImpl();
		}
		return _instance ;
	}

	private static class GetPushNotificationDetailsWebServiceAPIImpl implements IGetPushNotificationDetailsWebServiceAPI {
		@Override
		public IWebService<GetPushNotificationDetailsResponse> getPushNotificationDetails(UserContext userContext, String PushNotificationID) {
			IWebService<GetPushNotificationDetailsResponse> webService = new WebService<>(false);
			Uri.Builder uriBuilder = new Uri.Builder();

			// Set up url
			String urlHost = null;
			// StringUtils.isNullOrWhiteSpace(null) does not depend on input, so the user's URL is
			// used whenever userContext and its user are both non-null.
			if (userContext != null && StringUtils.isNullOrWhiteSpace(null) && userContext.getUser() != null) {
				urlHost = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
			}
			// This fallback also covers a user whose URL is null or blank.
			if (StringUtils.isNullOrWhiteSpace(urlHost)) {
				urlHost = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
			}

			// "_2019" is appended straight onto the host string. For example, a host ending in
			// "/Interconnect" gives "/Interconnect_2019/pushnotification/pushnotificationDetails".
			uriBuilder.encodedPath(urlHost + "_2019");
			uriBuilder.appendEncodedPath("pushnotification/pushnotificationDetails");

			webService.setUrl(uriBuilder.build().toString());

			webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
			webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
			webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
			webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
			webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());

			webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
			// Responses are parsed from JSON into GetPushNotificationDetailsResponse.
			webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetPushNotificationDetailsResponse.class, userContext));

			// Add parameters
			webService.addParameter("PushNotificationID", PushNotificationID);

			return webService;
		}
	}

}
