/*
 * Builds a configured web service request that fetches a patient's screenings as JSON. It does not
 * send the request. A lazily created shared instance implements IScreeningsWebServiceAPI. The
 * request URL is the resolved Interconnect base address with "_2019" appended, followed by a path
 * that carries the patient index. Authorization and headers come from the context's user and
 * organization. A JSON response processor turns the reply into a ScreeningsResponse, and the
 * caller runs the returned service.
 */
package epic.mychart.android.library.screenings;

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

import epic.mychart.android.library.healthsummary.ScreeningsResponse;

/**
 * This class contains a generated implementation for {@link  IScreeningsWebServiceAPI}.
 */
public class GeneratedScreeningsWebServiceAPI
{
    private static IScreeningsWebServiceAPI _instance;

    /**
     * Gets the instance for {@link  IScreeningsWebServiceAPI}.
     * @return The instance for {@link  IScreeningsWebServiceAPI}, ready to be used.
     */
    public static IScreeningsWebServiceAPI getApi()
    {
        // The implementation is created on the first call and reused afterwards.
        if (_instance == null)
        {
            _instance = new GeneratedScreeningsWebServiceAPI.ScreeningsWebServiceAPIImpl();
        }
        return _instance;
    }

    private static class ScreeningsWebServiceAPIImpl implements IScreeningsWebServiceAPI
    {
        @Override
        public IWebService<ScreeningsResponse> requestScreenings(PatientContext context)
        {
            IWebService<ScreeningsResponse> __service = new WebService<>(false);
            Uri.Builder __uri = new Uri.Builder();
            String __baseUrl = null;
            if (context != null)
            {
                if (context.getPatient() != null)
                {
                    // The base URL is resolved in a fixed order: the patient's Interconnect URL
                    // first, then the user's, then the app-wide UrlProvider value. Each later
                    // source is used only when the earlier result is null or whitespace.
                    __baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(__baseUrl) && context.getUser() != null)
                {
                    __baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isNullOrWhiteSpace(__baseUrl))
            {
                __baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // The suffix is joined directly to the base text. A base of "X" becomes the path
            // "X_2019", with no separator added.
            __uri.encodedPath(__baseUrl + "_2019");

            String __path;
            if (context != null && context.getPatient() instanceof IPEPatientIndex)
            {
                // For a patient with index 4 this gives "4/Screenings". The "" + concatenation
                // turns the index into its string form.
                __path = "{PatientIndex}/Screenings".replace("{PatientIndex}", "" + ((IPEPatientIndex)context.getPatient()).getPatientIndex());
            }
            else
            {
                // When the patient carries no index, the literal placeholder text stays in the
                // path.
                __path = "{PatientIndex}/Screenings";
            }
            // appendEncodedPath adds the path without encoding it again, after the base path.
            __uri.appendEncodedPath(__path);

            __service.setUrl(__uri.build().toString());
            __service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // Uses the user's MyChart token with a "MyChart " prefix as the Authorization value.
            __service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            __service.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            __service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            __service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            __service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The context is handed to the response processor along with the target type, so the
            // JSON is decoded into ScreeningsResponse for this session.
            __service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ScreeningsResponse.class, context));
            return __service;
        }

    }
}
