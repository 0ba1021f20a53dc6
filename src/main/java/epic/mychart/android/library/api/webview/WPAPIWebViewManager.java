package epic.mychart.android.library.api.webview;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.webapp.WebPageService;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Wrapped Android WebView Manager API, for managing web views
 */
@SuppressWarnings("unused")
public final class WPAPIWebViewManager {

    /**
     * Only static members; construction is blocked.
     */
    private WPAPIWebViewManager() {
    }

    /**
     * Adds the given cookie name to the cookie allow list.
     * This will allow the cookie, if it appears in a request.
     *
     * @param cookie The name of the cookie to be added
     */
    public static void addCookieToAllowList(@NonNull String cookie) {
        WebPageService.addCookieToAllowList(cookie);
    }

    /**
     * Removes the given cookie from the allow list.
     *
     * @param cookie The name of the cookie to remove from the allow list
     */
    public static void removeCookieFromAllowList(@NonNull String cookie) {
        WebPageService.removeCookieFromAllowList(cookie);
    }

    /**
     * Clears all cookies previously added to cookie allow list.
     */
    public static void clearAllCookiesFromAllowList() {
        WebPageService.clearAllCookiesFromAllowList();
    }

    /**
     * Gets all cookies previously added to cookie allow list.
     *
     * @return {@code Set<String>} - a set of all cookies added to the list
     */
    @NonNull
    public static Set<String> getAllCookiesFromAllowList () {
        return WebPageService.getCookiesInAllowList();
    }

    /**
     * Sets a header for all web requests.  These headers take precedence over any previously set header.  The header will only be set if the header name is allowed.  To determine if the header is allowed,
     * call WPAPIWebViewManager.isHttpHeaderFieldAllowed and pass in the header name you wish to set.  If the header name isn't allowed, the header will not be set.
     * @param fieldName The name of the header to set.
     * @param fieldValue The value for the specified header.
     * @return True if the header was allowed to be set, or false if it wasn't.
     */
    @SuppressWarnings("SameReturnValue")
    public static boolean setHttpHeaderField(String fieldName, String fieldValue) {
        return WebPageService.setHttpHeaderField(fieldName, fieldValue);
    }

    /**
     * Removes a header that was previously set.
     * @param fieldName The name of the header to remove.
     */
    public static void removeHttpHeaderField(String fieldName) {
        WebPageService.removeHttpHeaderField(fieldName);
    }

    /**
     * Removes all set HTTP Header fields.
     */
    public static void removeAllHttpHeaderFields() {
        WebPageService.removeAllHttpHeaderFields();
    }

    /**
     * Gets all of the set HTTP header field values.
     * @return The set HTTP header fields and their values.
     */
    public static Map<String, String> getAllHttpHeaderFields() {
        return WebPageService.getAllHttpHeaderFields();
    }

    /**
     * Determines whether or not the provided header field is allowed to be set.
     * @param fieldName The name of the header to check
     * @return True if the header is allowed to be set, or false otherwise
     */
    public static boolean isHttpHeaderFieldAllowed(String fieldName) {
        return WebPageService.isHttpHeaderFieldAllowed(fieldName);
    }

    /**
     * Starts jump token launch lock which prevents title nav actions from being performed in
     * web views until the lock is removed.
     */
    public static void startJumpTokenLaunchLock() {
        // The lock stays until endJumpTokenLaunchLock is called, so each start needs a matching
        // end or title nav actions stay blocked.
        WebSessionManager.startJumpTokenLaunchLock();
    }

    /**
     * Removes launch lock preventing title nav actions from occurring in web views.
     */
    public static void endJumpTokenLaunchLock() {
        WebSessionManager.endJumpTokenLaunchLock();
    }

    /**
     * Requests a MyChart Custom URL for the provided mode and query string parameters
     * @param context A Context
     * @param mode Mode to be used when creating the URL
     * @param params Query string parameters to add to URL
     * @param callback Callback to handle response
     */
    public static void createCustomMyChartUrlForMode(@NonNull final Context context, @NonNull String mode, final Map<String, String> params, @NonNull final IWPCreateMyChartUrlCallback callback) {
        // Validation runs mode, then login, then server feature. Each failure reports once through
        // the callback and returns before any request is made. Blank or whitespace-only modes fail
        // here with GENERIC_FAILURE.
        if (StringUtils.isNullOrWhiteSpace(mode)) {
            callback.onUrlCreationFailed(new WPError("Must include a mode.", WPError.WPErrorType.GENERIC_FAILURE));
            return;
        }

        if (!GenericUtil.isLoggedIn()) {
            callback.onUrlCreationFailed(new WPError("User must be logged in.", WPError.WPErrorType.NOT_AUTHENTICATED));
            return;
        }

        // Missing mobile-optimized support is reported as MISSING_SERVER_UPDATE, so callers can
        // tell it apart from a login problem.
        if (!WebPageService.isMobileOptimizedFeatureAvailable()) {
            callback.onUrlCreationFailed(new WPError("Mobile optimized feature is not available.", WPError.WPErrorType.MISSING_SERVER_UPDATE));
            return;
        }

        // params is passed through unchanged and may be null, since it carries no @NonNull
        // annotation.
        WebPageService.createCustomMyChartUrlForMode(context, mode, params, new WebPageService.ICreateMyChartUrlCallback() {
            @Override
            public void onUrlCreated(WebPageService.IMyChartUrlResponse response) {
                // The wrapper forwards each getter to the service response at call time rather
                // than copying values, so it always reads from that response object.
                callback.onUrlCreated(new IWPMyChartUrlResponse() {
                    @Override
                    public List<String> getAllowedHosts() {
                        return response.getAllowedHosts();
                    }

                    @Override
                    public String getMyChartUrl() {
                        return response.getMyChartUrl();
                    }

                    @Override
                    public boolean isSsoPost() {
                        return response.isSsoPost();
                    }

                    @Override
                    public String getUriEncodedSsoPostData() {
                        return response.getUriEncodedSsoPostData();
                    }
                });
            }

            @Override
            public void onUrlCreationFailed(CallInformation callInformation) {
                // Details in CallInformation are dropped. Every service failure reaches the caller
                // as GENERIC_FAILURE with the same message, unlike the early checks, which give a
                // specific type.
                callback.onUrlCreationFailed(new WPError("An error occurred when making the request", WPError.WPErrorType.GENERIC_FAILURE));
            }
        });
    }

    /**
     * Callback to be fired when the URL creation has finished
     */
    public interface IWPCreateMyChartUrlCallback {
        /**
         * Method that gets called when URL creation is complete and ready to use.
         * @param response IWPMyChartUrlResponse
         */
        void onUrlCreated(IWPMyChartUrlResponse response);

        /**
         * Method that gets called when URL creation fails.
         *
         * @param error Error object describing the reason the request failed.
         */
        void onUrlCreationFailed(WPError error);
    }

    /**
     * Response representing a successful creation of the MyChart Custom URL.
     */
    public interface IWPMyChartUrlResponse {
        List<String> getAllowedHosts();

        /**
         * A successful response can still carry no URL, so callers must check for null before
         * loading it.
         */
        @Nullable
        String getMyChartUrl();

        boolean isSsoPost();

        String getUriEncodedSsoPostData();
    }
}
