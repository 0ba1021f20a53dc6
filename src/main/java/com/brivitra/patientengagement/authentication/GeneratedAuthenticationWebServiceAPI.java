/*
 * Builds, but does not send, the request objects for the two-factor authentication endpoints.
 * getApi hands out one shared implementation, created on first use. Each of its methods creates a
 * WebService typed to its response model and resolves a base URL from the user or from
 * UrlProvider. It then appends a version suffix and an endpoint path, and sets the user agent, a
 * token-based authorization value, locale, device and website headers, JSON request and response
 * processors, and the body parameters. Callers attach listeners and call run on the returned
 * IWebService, as AuthenticationComponentAPI.loadTwoFactorInformation does.
 */
package com.brivitra.patientengagement.authentication;

import android.net.Uri;

import com.brivitra.patientengagement.authentication.models.AuthenticateTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.DeliverTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.TrustedDevice;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.models.UpdateTwoFactorOptInStatusResponse;
import com.brivitra.patientengagement.authentication.models.VerifyTwoFactorContactInfoResponse;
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

/**
 * Generator of IAuthenticationWebServiceAPI service requests
 */
public class GeneratedAuthenticationWebServiceAPI {

    /**
     * Shared implementation returned by getApi. It stays null until the first call.
     */
    private static IAuthenticationWebServiceAPI _instance;

    /**
     * Creates the implementation on the first call and returns that same instance on every later
     * call.
     */
    public static IAuthenticationWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new AuthenticationWebServiceAPIImpl();
        }
        return _instance;
    }

    /**
     * Every method follows the same steps and differs only in the version suffix, endpoint path,
     * response class and parameters. None of them sends anything, so no request leaves the device
     * until the caller runs the returned service.
     */
    private static class AuthenticationWebServiceAPIImpl implements IAuthenticationWebServiceAPI {

        /**
         * Older send-code request. It uses the _2015 suffix and a lower-case auth/twofactor path,
         * and unlike the overload below it sends the device ID as a body parameter as well as in a
         * header.
         */
        @Override
        public IWebService<com.brivitra.patientengagement.authentication.models.DeliverTwoFactorCodeResponse> deliverTwoFactorCode(final com.brivitra.patientengagement.core.session.UserContext userContext, final java.lang.String destination, final java.lang.String appId, final java.lang.String deviceId, final boolean resendCode) {
            WebService<com.brivitra.patientengagement.authentication.models.DeliverTwoFactorCodeResponse> service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            // Starts null, so the app-wide fallback below applies when no URL is found on the
            // user.
            String baseUrl = null;
            // A web service URL stored on the user is tried first. baseUrl stays null when the
            // context or its user is null.
            if (userContext != null && StringUtils.isNullOrWhiteSpace(null) && userContext.getUser() != null) {
                baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // Falls back to the app-wide Interconnect URL when the user's URL is null or blank.
            // The suffix is joined to the base with no separator, so a base of B gives B_2015.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2015");
            // appendEncodedPath inserts the slash and does not re-encode the segment. Continuing
            // the example, the full URL becomes B_2015/auth/twofactor/sendcode, so the path text
            // must already be URL-safe.
            builder.appendEncodedPath("auth/twofactor/sendcode");
            Uri url = builder.build();
            // The URL string is fixed here, so later changes to the user's URL do not affect a
            // service that has already been returned.
            service.setUrl(url.toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // From here on the context, its user and its organization are dereferenced without
            // checks. A null context or user therefore ends in a NullPointerException at this
            // line, even though the URL step allowed it. The value is the user's session token
            // behind a fixed scheme prefix.
            service.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            // These three headers, together with the authorization value, are set the same way by
            // every method in this class.
            service.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            // Parameters are serialized as a JSON body, and the reply is parsed as JSON into
            // DeliverTwoFactorCodeResponse, with the context passed to the response processor.
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, DeliverTwoFactorCodeResponse.class, userContext));
            // Parameter keys are sent exactly as written, so their spelling and capitalisation
            // must be kept. ResendCode is added as a boolean, not a string.
            service.addParameter("Destination", destination);
            service.addParameter("AppID", appId);
            service.addParameter("DeviceID", deviceId);
            service.addParameter("ResendCode", resendCode);
            return service;
        }

        /**
         * Newer send-code request on the _2019 suffix at TwoFactorAuthentication/SendCode. It
         * leaves out the DeviceID body parameter and relies on the device ID header alone.
         */
        @Override
        public IWebService<com.brivitra.patientengagement.authentication.models.DeliverTwoFactorCodeResponse> deliverTwoFactorCode(final com.brivitra.patientengagement.core.session.UserContext userContext, final java.lang.String destination, final java.lang.String appId, final boolean resendCode) {
            WebService<com.brivitra.patientengagement.authentication.models.DeliverTwoFactorCodeResponse> service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(null) && userContext.getUser() != null) {
                baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // With a base of B this gives B_2019/TwoFactorAuthentication/SendCode.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2019");
            builder.appendEncodedPath("TwoFactorAuthentication/SendCode");
            Uri url = builder.build();
            service.setUrl(url.toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            service.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, DeliverTwoFactorCodeResponse.class, userContext));
            service.addParameter("Destination", destination);
            service.addParameter("AppID", appId);
            service.addParameter("ResendCode", resendCode);
            return service;
        }

        /**
         * Older code-validation request on _2015 at auth/twofactor/validatecode. It carries the
         * entered code, whether to trust this device and the TrustedDevice object.
         */
        @Override
        public IWebService<com.brivitra.patientengagement.authentication.models.AuthenticateTwoFactorCodeResponse> authenticateTwoFactorCode(final com.brivitra.patientengagement.core.session.UserContext userContext, final java.lang.String code, final boolean trustThisDevice, final com.brivitra.patientengagement.authentication.models.TrustedDevice device) {
            WebService<com.brivitra.patientengagement.authentication.models.AuthenticateTwoFactorCodeResponse> service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(null) && userContext.getUser() != null) {
                baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // With a base of B this gives B_2015/auth/twofactor/validatecode.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2015");
            builder.appendEncodedPath("auth/twofactor/validatecode");
            Uri url = builder.build();
            service.setUrl(url.toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            service.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, AuthenticateTwoFactorCodeResponse.class, userContext));
            service.addParameter("Code", code);
            service.addParameter("TrustThisDevice", trustThisDevice);
            // Device is passed as an object, not a string, so its JSON form depends on how the
            // request processor serializes TrustedDevice.
            service.addParameter("Device", device);
            return service;
        }

        /**
         * Same body as the four-argument overload plus an IsForReauthentication boolean, sent to
         * the _2019 TwoFactorAuthentication/ValidateCode endpoint instead.
         */
        @Override
        public IWebService<com.brivitra.patientengagement.authentication.models.AuthenticateTwoFactorCodeResponse> authenticateTwoFactorCode(final com.brivitra.patientengagement.core.session.UserContext userContext, final java.lang.String code, final boolean trustThisDevice, final com.brivitra.patientengagement.authentication.models.TrustedDevice device, final boolean isForReauthentication) {
            WebService<com.brivitra.patientengagement.authentication.models.AuthenticateTwoFactorCodeResponse> service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(null) && userContext.getUser() != null) {
                baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // With a base of B this gives B_2019/TwoFactorAuthentication/ValidateCode.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2019");
            builder.appendEncodedPath("TwoFactorAuthentication/ValidateCode");
            Uri url = builder.build();
            service.setUrl(url.toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            service.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, AuthenticateTwoFactorCodeResponse.class, userContext));
            service.addParameter("Code", code);
            service.addParameter("TrustThisDevice", trustThisDevice);
            service.addParameter("Device", device);
            service.addParameter("IsForReauthentication", isForReauthentication);
            return service;
        }

        /**
         * Fetches the user's current two-factor settings and parses them into
         * TwoFactorInformation. The component API's loadTwoFactorInformation passes false for
         * reloadDuringWorkflow.
         */
        @Override
        public IWebService<com.brivitra.patientengagement.authentication.models.TwoFactorInformation> loadTwoFactorInformation(final com.brivitra.patientengagement.core.session.UserContext userContext, final boolean reloadDuringWorkflow) {
            WebService<com.brivitra.patientengagement.authentication.models.TwoFactorInformation> service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(null) && userContext.getUser() != null) {
                baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // With a base of B this gives B_2019/TwoFactorAuthentication/GetInfo.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2019");
            builder.appendEncodedPath("TwoFactorAuthentication/GetInfo");
            Uri url = builder.build();
            service.setUrl(url.toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            service.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TwoFactorInformation.class, userContext));
            // The flag is the only body parameter, and it is forwarded unchanged.
            service.addParameter("ReloadDuringWorkflow", reloadDuringWorkflow);
            return service;
        }

        /**
         * Posts the email, phone and password to TwoFactorAuthentication/VerifyContactInfo along
         * with an IsForEnrollment flag. This method does no checks of its own on null or blank
         * values, and passes them to addParameter as given.
         */
        @Override
        public IWebService<com.brivitra.patientengagement.authentication.models.VerifyTwoFactorContactInfoResponse> verifyTwoFactorContactInfo(final com.brivitra.patientengagement.core.session.UserContext userContext, final java.lang.String email, final java.lang.String phone, final java.lang.String password, final boolean isForEnrollment) {
            WebService<com.brivitra.patientengagement.authentication.models.VerifyTwoFactorContactInfoResponse> service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(null) && userContext.getUser() != null) {
                baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // With a base of B this gives B_2019/TwoFactorAuthentication/VerifyContactInfo.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2019");
            builder.appendEncodedPath("TwoFactorAuthentication/VerifyContactInfo");
            Uri url = builder.build();
            service.setUrl(url.toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            service.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, VerifyTwoFactorContactInfoResponse.class, userContext));
            service.addParameter("Email", email);
            service.addParameter("Phone", phone);
            // The password travels in the JSON body of this request, not in a header.
            service.addParameter("Password", password);
            service.addParameter("IsForEnrollment", isForEnrollment);
            return service;
        }

        /**
         * The only method with no body parameters. The user is identified solely by the
         * authorization value and headers, and the reply is parsed into
         * UpdateTwoFactorOptInStatusResponse.
         */
        @Override
        public IWebService<com.brivitra.patientengagement.authentication.models.UpdateTwoFactorOptInStatusResponse> updateOptInStatus(final com.brivitra.patientengagement.core.session.UserContext userContext) {
            WebService<com.brivitra.patientengagement.authentication.models.UpdateTwoFactorOptInStatusResponse> service = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(null) && userContext.getUser() != null) {
                baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // With a base of B this gives B_2019/TwoFactorAuthentication/UpdateOptInStatus.
            builder.encodedPath((StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl) + "_2019");
            builder.appendEncodedPath("TwoFactorAuthentication/UpdateOptInStatus");
            Uri url = builder.build();
            service.setUrl(url.toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            service.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            service.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, UpdateTwoFactorOptInStatusResponse.class, userContext));
            return service;
        }


    }

}
