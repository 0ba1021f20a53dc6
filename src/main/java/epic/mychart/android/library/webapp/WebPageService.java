package epic.mychart.android.library.webapp;

import android.content.Context;
import android.os.AsyncTask;

import com.brivitra.patientengagement.core.mychartweb.CookieAllowListManager;
import com.brivitra.patientengagement.core.mychartweb.HttpHeaderFieldsManager;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class responsibility and scope:
 * Manages the cookie allow list used by web views.
 * Manages WebView HTTP request header fields.
 * Creates properly authenticated MyChart web URLs.
 */
public final class WebPageService {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private WebPageService() {
    }



    /**
     * Adds a cookie to the allow list.
     *
     * @param cookie The cookie to add
     * @see {@link #removeCookieFromAllowList(String)}, {@link #clearAllCookiesFromAllowList()}, {@link #getCookiesInAllowList()}
     */
    public static void addCookieToAllowList(String cookie) {
        CookieAllowListManager.getInstance().addCookieToAllowList(cookie);
    }

    /**
     * Removes a cookie from the allow list.
     *
     * @param cookie The cookie to remove.
     * @see {@link #addCookieToAllowList(String)}, {@link #clearAllCookiesFromAllowList()}, {@link #getCookiesInAllowList()}
     */
    public static void removeCookieFromAllowList(String cookie) {
        CookieAllowListManager.getInstance().removeCookieFromAllowList(cookie);
    }

    /**
     * Clears all cookies in allow list.
     */
    public static void clearAllCookiesFromAllowList() {
        CookieAllowListManager.getInstance().clearAllCookiesFromAllowList();
    }

    /**
     * Get cookies currently present in allow list.
     * @return A Set containing cookies currently present in the allow list.
     *
     * @see {@link #addCookieToAllowList(String)}, {@link #removeCookieFromAllowList(String)}, {@link #clearAllCookiesFromAllowList()}
     */
    public static Set<String> getCookiesInAllowList() {
        return CookieAllowListManager.getInstance().getCookiesInAllowList();
    }

    /**
     * @return boolean value indicating if the mobile optimized web feature is available on the current server.
     */
    public static boolean isMobileOptimizedFeatureAvailable() {
        return Session.isFeatureAvailable2015(AuthenticateResponse.Available2015Features.MobileOptimizedWeb);
    }

    /**
     * @return true if {@code useNpp} and NPP jumps are available, or if not {@code useNpp} and the mobile optimized
     * web feature is available; otherwise false.
     */
    public static boolean isMobileOptimizedFeatureAvailable(boolean useNpp) {
        // With useNpp, both the NPP jump feature and the mobile optimized feature must be
        // available.
        if (useNpp) {
            return Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.NPP_MOBILE_OPTIMIZED_JUMP)
                    && isMobileOptimizedFeatureAvailable();
        }
        return isMobileOptimizedFeatureAvailable();
    }

    public static final String CUSTOM_MODE = "custommode";
    public static final String MODE_PARAMETER_KEY = "mode";
    public static final String WEBVIEW_MODE_MAIN_PAGE = "localeawaremainpage";
    public static final String LOGIN_TOKEN_ACCESS_TYPE_MOBILE = "2";
    private static final String LOGIN_TOKEN_ACCESS_TYPE_STANDARD = "7";
    /**
     * Each call to createMyChartUrlForMode replaces this listener with a new one.
     */
    private static WebSessionManager.IWebSessionEventListener _WebViewListener;



    //region Login Token

    /**
     * Gets a login token to a MyChart page.
     *
     * @param mode   The page to view
     * @param params The parameters of the page to view
     *
     * @return the running task, or null if mode is null or the user is not logged in.
     * @throws IOException if there is a serialization error
     */
    public static AsyncTask getLoginToken(String mode, List<Parameter> params, boolean includeLanguage, IOnGetLoginTokenListener listener)
            throws IOException {
        return getLoginToken(null, mode, params, includeLanguage, Session.getPatientIndex(), listener);
    }

    /**
     * Gets a login token to a MyChart page.
     *
     * @param mode   The page to view
     * @param params The parameters of the page to view
     *
     * @return the running task, or null if mode is null or the user is not logged in.
     * @throws IOException if there is a serialization error
     */
    public static AsyncTask getLoginToken(String mode, List<Parameter> params, boolean includeLanguage, IOnGetLoginTokenListener listener,
                                          boolean isExternal, String orgId) throws IOException {
        return getLoginToken(null, mode, params, includeLanguage, Session.getPatientIndex(), listener, isExternal, orgId);
    }

    /**
     * Gets a login token to a MyChart page.
     *
     * @param mode   The page to view
     * @param params The parameters of the page to view
     * @param index  The patient index
     *
     * @return the running task, or null if mode is null or the user is not logged in.
     * @throws IOException if there is a serialization error
     */
    public static AsyncTask getLoginToken(String mode, List<Parameter> params, boolean includeLanguage, int index, IOnGetLoginTokenListener listener)
            throws IOException {
        return getLoginToken(null, mode, params, includeLanguage, index, listener);
    }

    /**
     * Gets a login token to a MyChart page.
     *
     * @param mode   The page to view
     * @param params The parameters of the page to view
     * @param index  The patient index
     * @param worker The activity the task runs for, may be null.
     *
     * @return the running task, or null if mode is null or the user is not logged in.
     * @throws IOException if there is a serialization error
     */
    private static AsyncTask getLoginToken(MyChartActivity worker, String mode, List<Parameter> params, boolean includeLanguage,
                                          int index, IOnGetLoginTokenListener listener) throws IOException {
        return getLoginToken(worker, mode, params, includeLanguage, index, listener, false, "");
    }

    /**
     * Gets a login token to a MyChart page.
     *
     * @param mode   The page to view
     * @param params The parameters of the page to view
     * @param index  The patient index
     * @param worker The activity the task runs for, may be null.
     *
     * @return the running task, or null if mode is null or the user is not logged in.
     * @throws IOException if there is a serialization error
     */
    public static AsyncTask getLoginToken(MyChartActivity worker, String mode, List<Parameter> params, boolean includeLanguage,
                                          int index, final IOnGetLoginTokenListener listener, final boolean isExternal, String orgId)
            throws IOException {

        // Returns null without creating a task when mode is null or no user is logged in, and the
        // listener is not called in that case.
        if (!(mode == null || !GenericUtil.isLoggedIn())) {

            @SuppressWarnings("unchecked")
            CustomAsyncTask<String> task = new CustomAsyncTask<>(worker, new IAsyncListener<String>() {
                // Both callbacks accept a null listener. isExternal is passed through unchanged to
                // the success callback.
                @Override
                public void onTaskCompleted(String result) {
                    if (listener != null) {
                        listener.onGetLoginToken(result, isExternal);
                    }
                }

                @Override
                public void onTaskFailed(CallInformation info) {
                    if (listener != null) {
                        listener.onNotGetLoginToken(info);
                    }
                }
            });

            // An index that Session rejects is replaced by the current patient index before
            // choosing the service or posting.
            index = Session.isPatientIndexValid(index) ? index : Session.getPatientIndex();

            // mode is non-null here because of the guard above. Only WEBVIEW_MODE_MAIN_PAGE sends
            // the standard access type; every other mode sends the mobile one.
            String access = mode.equals(WebPageService.WEBVIEW_MODE_MAIN_PAGE) ? LOGIN_TOKEN_ACCESS_TYPE_STANDARD : LOGIN_TOKEN_ACCESS_TYPE_MOBILE;

            String action;
            // The NPP action and the 2018 namespace are used only when the index is -1 after
            // validation and NPP jumps and the mobile optimized feature are available. Every other
            // case uses the 2015 action.
            if (index == -1 && isMobileOptimizedFeatureAvailable(true)) {
                task.setNamespace(CustomAsyncTask.Namespace.MyChart_2018_Service);
                action = "GetMyChartLoginTokenForNpp";
            } else {
                task.setNamespace(CustomAsyncTask.Namespace.MyChart_2015_Service);
                action = "GetMyChartLoginToken";
            }

            task.post(action, xmlForGettingLoginToken(mode, params, includeLanguage, access, isExternal, orgId), index);

            return task;
        }

        return null;
    }

    /**
     * Gets the XML for requesting a login token from the given server for a specific page.
     *
     * @param mode   The page to view
     * @param params The parameters for the page to view
     * @param access The access
     *
     * @return the XML for requesting a login token from the given server for a specific page.
     * @throws IOException if there is a serialization error
     */
    private static String xmlForGettingLoginToken(String mode, List<Parameter> params, boolean includeLanguage, String access,
                                                  boolean isExternal, String orgId) throws IOException {
        // The request body is always serialized in the 2015 namespace, even when the task was
        // switched to the 2018 namespace.
        CustomXmlSerializer serializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2015_Service);
        serializer.startDocument();

        serializer.startTag("GetMyChartLoginTokenRequest");
        serializer.writeTag("Mode", mode);

        serializer.startTag("Parameters");

        // A null or empty list still writes an empty Parameters element, which holds only the lang
        // entry when includeLanguage is set.
        if (!(params == null || params.size() == 0)) {
            for (Parameter param : params) {
                serializer.startTag("Parameter");

                serializer.writeTag("Name", param.getName());
                serializer.writeTag("Value", param.getValue());

                serializer.endTag("Parameter");
            }
        }

        if (includeLanguage) {
            serializer.startTag("Parameter");

            serializer.writeTag("Name", "lang");

            // The check below is a lowercase substring match. Any language string containing "mn"
            // anywhere, in any case, is replaced.
            final String languageString = LocaleUtil.getLanguageString();

            // For Mongolian, "zz-Epic" is sent instead of the language string.
            String languageStringToSend = languageString.toLowerCase().contains("mn") ? "zz-Epic" : languageString;
            serializer.writeTag("Value", languageStringToSend);

            serializer.endTag("Parameter");
        }

        serializer.endTag("Parameters");

        // orgId is written as given. The overloads without it pass an empty string and isExternal
        // false.
        serializer.writeTag("Access", access);
        serializer.writeTag("WebsiteName", Session.getWebsiteName());
        serializer.writeTag("IsExternal", Boolean.toString(isExternal));
        serializer.writeTag("OrgID", orgId);

        serializer.endTag("GetMyChartLoginTokenRequest");

        serializer.endDocument();

        return serializer.toString();
    }
    //endregion

    //region Web Page
    public interface ICreateMyChartUrlCallback {
        void onUrlCreated(IMyChartUrlResponse urlResponse);
        void onUrlCreationFailed(CallInformation callInfo);
    }

    public interface IMyChartUrlResponse {
        String getMyChartUrl();
        boolean isSsoPost();
        String getUriEncodedSsoPostData();
        List<String> getAllowedHosts();
    }

    public static void createMyChartUrlForMode(Context context, final String loginTokenMode, final String mychartMode,
                                               Map<String, String> queryParams, final int patientIndex, final ICreateMyChartUrlCallback urlCallback) {
        // The mode entry goes first and is added only when mychartMode is not blank. A "mode" key
        // in queryParams becomes a second entry and is not merged with it.
        final List<Parameter> params = new ArrayList<>();
        if (!StringUtils.isNullOrWhiteSpace(mychartMode)) {
            params.add(new Parameter(MODE_PARAMETER_KEY, mychartMode));
        }
        for (String key : queryParams.keySet()) {
            params.add(new Parameter(key, queryParams.get(key)));
        }

        // This check comes before any session preparation. Without the lock, failure is reported
        // synchronously and the built params are discarded.
        if (!WebSessionManager.hasJumpTokenLock()) {
            urlCallback.onUrlCreationFailed(new CallInformation(new Exception("Failed to have jump token lock")));
            return;
        }

        // The session is prepared for patientIndex before the launch, so the token request below
        // runs against that patient.
        WebSessionManagerMyChartHelper.onPrepareForWebSessionUse(context, patientIndex);
        _WebViewListener = new WebSessionManager.IWebSessionEventListener() {
            @Override
            public void onComplete(boolean success) {
                // The token is requested whether or not the session preparation reported success.
                try {
                    // Language is always included, and no activity is attached to the task. If
                    // getLoginToken returns null because no user is logged in, neither urlCallback
                    // method is called.
                    getLoginToken(loginTokenMode, params, true, patientIndex, new IOnGetLoginTokenListener() {
                        @Override
                        public void onGetLoginToken(String result, boolean isExternal) {
                            // The parsed response is handed to the caller as the
                            // IMyChartUrlResponse it implements.
                            GetLoginTokenResponse loginTokenResponse = XmlUtil.parseObject(result, "GetMyChartLoginTokenResponse",
                                    GetLoginTokenResponse.class);
                            urlCallback.onUrlCreated(loginTokenResponse);
                        }

                        @Override
                        public void onNotGetLoginToken(CallInformation info) {
                            urlCallback.onUrlCreationFailed(info);
                        }
                    });
                } catch (IOException ioe) {
                    // A serialization failure while building the request reaches the caller
                    // through the same failure callback as a server error.
                    CallInformation ci = new CallInformation();
                    ci.setException(ioe);
                    urlCallback.onUrlCreationFailed(ci);
                }
            }
        };

        // The URL is only created once this preparation calls onComplete on the listener.
        WebSessionManager.prepareForWebViewLaunch(_WebViewListener);
    }

    public static void createCustomMyChartUrlForMode(Context context, String mychartMode, Map<String, String> queryParams,
                                                     ICreateMyChartUrlCallback urlCallback) {
        // Custom URLs always use CUSTOM_MODE for the token and the current patient index.
        WebPageService.createMyChartUrlForMode(context, CUSTOM_MODE,
                mychartMode, queryParams, Session.getPatientIndex(), urlCallback);
    }
    //endregion

    //region HTTP Header Fields
    /**
     * Sets the specified HTTP header field for all Epic web views.
     *
     * @param fieldName the header field to set.
     * @param value the field value to set.
     *
     * @return Returns true if the fieldName header field is allowed, otherwise false.
     */
    public static boolean setHttpHeaderField(String fieldName, String value) {
        // Returns false when the field is not allowed.
        return HttpHeaderFieldsManager.getInstance().setHttpHeaderField(fieldName, value);
    }

    /**
     * Removes the specified HTTP header field from all Epic web views.
     *
     * @param fieldName the header field to remove if it is found.
     */
    public static void removeHttpHeaderField(String fieldName) {
        HttpHeaderFieldsManager.getInstance().removeHttpHeaderField(fieldName);
    }

    /**
     * Removes all HTTP header fields from all Epic web views.
     */
    public static void removeAllHttpHeaderFields() {
        HttpHeaderFieldsManager.getInstance().removeAllHttpHeaderFields();
    }

    /**
     * Gets all the HTTP header fields that were added.
     *
     * @return collection of HTTP header fields added.
     */
    public static Map<String, String> getAllHttpHeaderFields() {
        return HttpHeaderFieldsManager.getInstance().getAllHttpHeaderFields();
    }

    /**
     * Checks whether the specified HTTP header field is allowed.
     *
     * @param fieldName The HTTP header field to check.
     *
     * @return False if the specified fieldName header field should not be allowed or true otherwise.
     */
    public static boolean isHttpHeaderFieldAllowed(String fieldName) {
        return HttpHeaderFieldsManager.getInstance().isHttpHeaderFieldAllowed(fieldName);
    }


    //endregion

    /**
     * Receives the outcome of a login token request.
     */
    public interface IOnGetLoginTokenListener {
        void onGetLoginToken(String result, boolean isExternal);

        void onNotGetLoginToken(CallInformation info);
    }

}
