/*
 * Builds the request for the community update status call. getApi creates one shared
 * implementation and reuses it. requestH2GPPRefreshStatus picks a base URL, appends a fixed suffix
 * and the method name, sets authorization and headers from the patient context's user and
 * organization, and sets up JSON handling for both request and response. The request it returns is
 * not run; the caller attaches listeners and runs it.
 */
package epic.mychart.android.library.community;

import android.net.Uri;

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

import java.util.List;

public class GeneratedCommunityWebServiceAPI {
    /**
     * Created on the first getApi call and reused afterwards.
     */
    private static ICommunityWebServiceAPI _instance;

    public static ICommunityWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new CommunityWebServiceAPIImpl();
        }
        return _instance;
    }

    private static class CommunityWebServiceAPIImpl implements ICommunityWebServiceAPI {
        @Override
        public IWebService<GetCommunityUpdateStatusResponse> requestH2GPPRefreshStatus(PatientContext _patientContext, List<String> _dxoIds, String _feature) {
            IWebService<GetCommunityUpdateStatusResponse> request = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String url = null;
            // URL precedence is the patient's Interconnect URL, then the user's, then the app-wide
            // provider's; a null or whitespace-only value counts as missing.
            if (_patientContext != null) {
                if(_patientContext.getPatient() != null){
                    url = _patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isNullOrWhiteSpace(url)) {
                    if(_patientContext.getUser() != null){
                        url = _patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }
            if(StringUtils.isNullOrWhiteSpace(url)){
                url = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // The suffix is joined straight onto the base, e.g. a base ending in /svc gives
            // /svc_2019, then /svc_2019/getCommunityUpdateStatus.
            uriBuilder.encodedPath(url + "_2019");
            uriBuilder.appendEncodedPath("getCommunityUpdateStatus");
            Uri uri = uriBuilder.build();
            request.setUrl(uri.toString());
            request.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // From here on the patient context, its user and its organization must be non-null;
            // the null checks above only steer the choice of URL.
            request.setAuthorization("MyChart " + _patientContext.getUser().getToken(TokenType.MyChart));
            request.addHeader("X-Epic-Locale", _patientContext.getUser().getLocaleString());
            request.addHeader("X-Epic-DeviceID", _patientContext.getUser().getDeviceID());
            request.addHeader("X-Epic-WebsiteName", _patientContext.getOrganization().getWebsiteName());
            request.setRequestProcessor(WebProcessorProvider.<GetCommunityUpdateStatusResponse>getRequestProcessor(RequestFormat.JSON));
            // The response is parsed from JSON into GetCommunityUpdateStatusResponse with the same
            // patient context.
            request.setResponseProcessor(WebProcessorProvider.<GetCommunityUpdateStatusResponse>getResponseProcessor(ResponseFormat.JSON, GetCommunityUpdateStatusResponse.class, _patientContext));
            // The organization ids and the feature status string travel as named parameters
            // serialized by the JSON request processor.
            request.addParameter("DxoIds",_dxoIds);
            request.addParameter("Feature",_feature);
            return request;
        }
    }
}
