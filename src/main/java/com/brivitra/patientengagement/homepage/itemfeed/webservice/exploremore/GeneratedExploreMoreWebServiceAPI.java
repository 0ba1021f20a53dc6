/*
 * Builds configured web-service requests that record Explore More actions and views on the home
 * page. getApi hands out one shared implementation of IExploreMoreWebServiceAPI. Each of its
 * methods resolves a base URL and appends a homepage path that carries a patient index. It then
 * sets the user agent, authorization, locale, device and website-name headers, JSON request and
 * response processors, and the request body under the parameter name Request. The methods ending
 * in Npp take a UserContext and fill the index with -1 when no indexed patient is found, and the
 * others read the index from the PatientContext's patient.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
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
import com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditExploreMoreActionRequest;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditExploreMoreActionResponse;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditExploreMoreViewRequest;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditExploreMoreViewResponse;

public class GeneratedExploreMoreWebServiceAPI {
    /**
     * The shared instance is created on the first getApi call and reused on every later call.
     */
    private static IExploreMoreWebServiceAPI _instance = null;

    public static IExploreMoreWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new ExploreMoreWebServiceAPIImpl();
        }
        return _instance;
    }

    /**
     * Each method creates a new WebService on every call and returns it configured, so two
     * returned requests never share a WebService object.
     */
    private static class ExploreMoreWebServiceAPIImpl implements IExploreMoreWebServiceAPI {
        @Override
        public IWebService<AuditExploreMoreActionResponse> AuditExploreMoreActionNpp(UserContext context, AuditExploreMoreActionRequest request) {
            IWebService<AuditExploreMoreActionResponse> ws;
            ws = new WebService<AuditExploreMoreActionResponse>(true);

            Uri.Builder uriBuilder = new Uri.Builder();
            // The base URL starts null and is taken from the user's Interconnect URL. It falls
            // back to UrlProvider's Interconnect URL when the context or user is null or the
            // user's URL is blank or whitespace.
            String baseUrl = null;
            if (context != null) {
                if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                    if(context.getUser() != null) {
                        baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }else {
                        baseUrl = null;
                    }
                }
            }
            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            // The suffix is joined to the base with no separator, and appendEncodedPath then adds
            // the path after a slash. With base B and patient index 7, the URL is
            // B_2019/homepage/7/AuditExploreMoreAction.
            uriBuilder.encodedPath(baseUrl + "_2019");
            String pathAppend ="homepage/{PatientIndex}/AuditExploreMoreAction";
            // The index is filled only when this UserContext is in fact a PatientContext whose
            // patient implements IPEPatientIndex. Appending an empty string turns the index into
            // text.
            if(context !=null && (context instanceof PatientContext) && ((PatientContext)context).getPatient() != null && (((PatientContext)context).getPatient() instanceof IPEPatientIndex)) {
                PatientContext requestContext = ((PatientContext)context);
                IPEPatientIndex patientIndex = (IPEPatientIndex)requestContext.getPatient();
                pathAppend = pathAppend.replace("{PatientIndex}", patientIndex.getPatientIndex()+"");
            }
            // This runs after the branch above. If the placeholder was already replaced it does
            // nothing, otherwise the path becomes homepage/-1/AuditExploreMoreAction.
            pathAppend = pathAppend.replace("{PatientIndex}", "-1");
            uriBuilder.appendEncodedPath(pathAppend);
            ws.setUrl(uriBuilder.build().toString());

            ws.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // These headers read the user and organization straight from the context, so from here
            // on the context, its user and its organization must be non-null, even though the URL
            // steps above allow null.
            ws.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            ws.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            ws.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            ws.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            // The request object added under the name Request is written out by the JSON request
            // processor. The reply is parsed as JSON into AuditExploreMoreActionResponse, with
            // this context passed to the processor.
            ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            ws.setResponseProcessor(WebProcessorProvider.<AuditExploreMoreActionResponse>getResponseProcessor(ResponseFormat.JSON, AuditExploreMoreActionResponse.class, context));
            ws.addParameter("Request", request);
            return ws;
        }

        @Override
        public IWebService<AuditExploreMoreActionResponse> AuditExploreMoreAction(PatientContext context, AuditExploreMoreActionRequest request) {
            IWebService<AuditExploreMoreActionResponse> ws;
            ws = new WebService<AuditExploreMoreActionResponse>(true);

            Uri.Builder uriBuilder = new Uri.Builder();
            // The base URL is taken from the patient first, then from the user, then from
            // UrlProvider's default. Each source is skipped when it is null, blank or whitespace.
            String baseUrl = null;
            if (context != null) {
                if(context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                    if(context.getUser() != null) {
                        baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }else {
                        baseUrl = null;
                    }
                }
            }
            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(baseUrl + "_2019");
            String pathAppend = "homepage/{PatientIndex}/AuditExploreMoreAction";
            // Only a patient that implements IPEPatientIndex supplies the index. For example,
            // index 3 gives homepage/3/AuditExploreMoreAction.
            if(context != null && (context.getPatient() instanceof IPEPatientIndex)) {
                IPEPatientIndex patientIndex = (IPEPatientIndex)context.getPatient();
                pathAppend = pathAppend.replace("{PatientIndex}",patientIndex.getPatientIndex()+"");
            }
            uriBuilder.appendEncodedPath(pathAppend);
            ws.setUrl(uriBuilder.build().toString());

            ws.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // As in the Npp form, the context, its user and its organization must be non-null for
            // these headers.
            ws.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            ws.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            ws.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            ws.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The JSON reply is parsed into AuditExploreMoreActionResponse using this patient
            // context.
            ws.setResponseProcessor(WebProcessorProvider.<AuditExploreMoreActionResponse>getResponseProcessor(ResponseFormat.JSON, AuditExploreMoreActionResponse.class, context));
            ws.addParameter("Request", request);
            return ws;
        }

        @Override
        public IWebService<AuditExploreMoreViewResponse> AuditExploreMoreViewNpp(UserContext context, AuditExploreMoreViewRequest request) {
            IWebService<AuditExploreMoreViewResponse> ws;
            ws = new WebService<AuditExploreMoreViewResponse>(true);

            Uri.Builder uriBuilder = new Uri.Builder();
            String baseUrl = null;
            if (context != null) {
                if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                    if(context.getUser() != null) {
                        baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }else {
                        baseUrl = null;
                    }
                }
            }
            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(baseUrl + "_2019");
            // Only the final segment AuditExploreMoreView separates this URL from the action
            // audit's URL.
            String pathAppend ="homepage/{PatientIndex}/AuditExploreMoreView";
            if(context !=null && (context instanceof PatientContext) && ((PatientContext)context).getPatient() != null && (((PatientContext)context).getPatient() instanceof IPEPatientIndex)) {
                PatientContext requestContext = ((PatientContext)context);
                IPEPatientIndex patientIndex = (IPEPatientIndex)requestContext.getPatient();
                pathAppend = pathAppend.replace("{PatientIndex}", patientIndex.getPatientIndex()+"");
            }
            // This is the same -1 fallback as in the action variant. A plain UserContext yields
            // homepage/-1/AuditExploreMoreView.
            pathAppend = pathAppend.replace("{PatientIndex}", "-1");
            uriBuilder.appendEncodedPath(pathAppend);
            ws.setUrl(uriBuilder.build().toString());

            ws.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            ws.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            ws.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            ws.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            ws.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The reply is parsed as JSON into AuditExploreMoreViewResponse rather than the action
            // response.
            ws.setResponseProcessor(WebProcessorProvider.<AuditExploreMoreViewResponse>getResponseProcessor(ResponseFormat.JSON, AuditExploreMoreViewResponse.class, context));
            ws.addParameter("Request", request);
            return ws;
        }

        @Override
        public IWebService<AuditExploreMoreViewResponse> AuditExploreMoreView(PatientContext context, AuditExploreMoreViewRequest request) {
            IWebService<AuditExploreMoreViewResponse> ws;
            ws = new WebService<AuditExploreMoreViewResponse>(true);

            Uri.Builder uriBuilder = new Uri.Builder();
            String baseUrl = null;
            if (context != null) {
                if(context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                    if(context.getUser() != null) {
                        baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }else {
                        baseUrl = null;
                    }
                }
            }
            if (StringUtils.isNullOrWhiteSpace(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(baseUrl + "_2019");
            String pathAppend = "homepage/{PatientIndex}/AuditExploreMoreView";
            // With patient index 12, the appended path is homepage/12/AuditExploreMoreView.
            if(context != null && (context.getPatient() instanceof IPEPatientIndex)) {
                IPEPatientIndex patientIndex = (IPEPatientIndex)context.getPatient();
                pathAppend = pathAppend.replace("{PatientIndex}",patientIndex.getPatientIndex()+"");
            }
            uriBuilder.appendEncodedPath(pathAppend);
            ws.setUrl(uriBuilder.build().toString());

            ws.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // The context, its user and its organization must be non-null here, just as in the
            // other builders.
            ws.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            ws.addHeader("X-Epic-Locale", context.getUser().getLocaleString());
            ws.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            ws.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());

            ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            ws.setResponseProcessor(WebProcessorProvider.<AuditExploreMoreViewResponse>getResponseProcessor(ResponseFormat.JSON, AuditExploreMoreViewResponse.class, context));
            ws.addParameter("Request", request);
            return ws;
        }

    }
}
