/*
 * Builds the web service request that fetches one document. getApi lazily creates a single
 * IDocumentWebServiceAPI implementation and returns it. requestDocument picks a base URL, fills in
 * the path, auth and locale headers, JSON processors and query parameters, then hands back the
 * service without running it. The caller attaches its complete and error listeners and starts it.
 */
package epic.mychart.android.library.documentcenter;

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

public class GeneratedDocumentWebServiceAPI {

    /**
     * Created on the first getApi call; every later call returns this same object.
     */
    private static IDocumentWebServiceAPI _instance;

    public static IDocumentWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new DocumentWebServiceAPIImpl();
        }
        return _instance;
    }

    private static class DocumentWebServiceAPIImpl implements IDocumentWebServiceAPI {

        @Override
        public IWebService<DocumentResponse> requestDocument(PatientContext c, String p0, String p1, boolean p2) {
            IWebService<DocumentResponse> service = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String urlString = null;

            // The base URL is chosen in order: the patient's Interconnect URL, then the user's,
            // then the UrlProvider default. A null or whitespace-only string at any step counts as
            // missing and falls through to the next source.
            if (c != null) {
                if (c.getPatient() != null) {
                    urlString = c.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(urlString)) {
                    if (c.getUser() != null) {
                        urlString = c.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
            }
            if (StringUtils.isNullOrWhiteSpace(urlString)) {
                urlString = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // The base gets a "_2019" suffix before the relative path is appended. For example,
            // base "X" with patient index 3 gives path "X_2019/3/Document/getDocument".
            uriBuilder.encodedPath(urlString + "_2019");
            String dynamicUrl = "{PatientIndex}/Document/getDocument";
            String patientIndexVal = null;
            // Only patients implementing IPEPatientIndex fill the placeholder. For any other
            // patient, or a null context, the literal "{PatientIndex}" text stays in the path.
            if (c != null && c.getPatient() instanceof IPEPatientIndex) {
                patientIndexVal = "" + ((IPEPatientIndex) c.getPatient()).getPatientIndex();
                dynamicUrl = dynamicUrl.replace("{PatientIndex}", patientIndexVal);
            }
            uriBuilder.appendEncodedPath(dynamicUrl);
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // The authorization value is the user's MyChart token, prefixed with "MyChart " and a
            // space.
            service.setAuthorization("MyChart " + c.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", c.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", c.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", c.getOrganization().getWebsiteName());
            service.setRequestProcessor(
                    WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The JSON response is parsed into DocumentResponse, with the patient context passed
            // along to the processor.
            service.setResponseProcessor(
                    WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, DocumentResponse.class, c));
            // p0 is sent as DcsId, p1 as OrgID and p2 as IsExternal.
            service.addParameter("DcsId", p0);
            service.addParameter("OrgID", p1);
            service.addParameter("IsExternal", p2);
            // The service is returned unstarted, so listeners must be set before run is called.
            return service;
        }
    }
}
