package epic.mychart.android.library.api.general;

import android.net.Uri;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.user.WPAPIUserManager;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.pushnotifications.DeepLinkDataHolder;
import epic.mychart.android.library.pushnotifications.PushNotification;
import epic.mychart.android.library.pushnotifications.PushNotificationService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Static facade over DeepLinkManager and DeepLinkDataHolder. It keeps no state of its own beyond
 * the constant below.
 */
public class WPAPIDeepLinkManager {
    public static final String LAUNCH_EPIC_MYCHART_DEEP_LINK_ACTIVITY = "LAUNCH_EPIC_MYCHART_DEEP_LINK_ACTIVITY";

    private WPAPIDeepLinkManager() {
    }

    /**
     * Registers the IWPDeepLinkActionListener with the DeepLinkManager, or removes the current one if null
     *
     * @param listener The listener to register with the DeepLinkManager
     */
    public static void setDeepLinkActionListener(final IWPDeepLinkActionListener listener) {
        if (listener != null) {
            // The public listener is wrapped in an adapter for the internal interface. Its boolean
            // result is passed through unchanged.
            DeepLinkManager.setDeepLinkActionListener(new DeepLinkManager.IDeepLinkActionListener() {
                @Override
                public boolean onDeepLinkInvoked(Map<String, String> extras) {
                    return listener.onDeepLinkInvoked(extras);
                }
            });
        } else {
            // Passing null clears the current listener rather than registering a null one.
            removeDeepLinkActionListener();
        }
    }

    public static void removeDeepLinkActionListener() {
        DeepLinkManager.removeDeepLinkActionListener();
    }

    /**
     * Do we have a valid EpicMyChartDeepLink
     *
     * @return true if there is a deep link available and false otherwise
     */
    public static boolean hasEpicMyChartDeepLink() {
        return DeepLinkManager.hasEpicMyChartDeepLink();
    }

    /**
     * Returns the deep link info
     *
     * @return Map containing deep link information
     */
    public static Map<String, String> getEpicMyChartDeepLinkInfo() {
        return DeepLinkManager.getEpicMyChartDeepLinkInfo();
    }

    public static void clearEpicMyChartDeepLink() {
        DeepLinkManager.clearEpicMyChartDeepLink();
    }

    /**
     * Set a deep link to run for the supplied url
     *
     * @param url The deep link url
     */
    public static void setEpicMyChartDeepLink(String url) {
        DeepLinkDataHolder.getInstance().setEpicMyChartUrl(url);
    }

    /**
     * Get details for the supplied arguments.
     * The details will contain the following information:
     * - full deeplink url
     * - org ID
     * - wprid
     * - feature ID in lower case
     * - any additional field provided in url
     *
     * @param pushMessageKey push message key
     * @param callback       callback receiving the details or the failure
     */
    public static void getPushNotificationDetails(String pushMessageKey, final IWPOnGetPushNotificationDetails callback) {
        // Fail on a missing key or when the user is not fully authenticated
        if (StringUtils.isNullOrWhiteSpace(pushMessageKey)
                || WPAPIUserManager.getAuthenticationStatus() != WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED) {
            // The failure callback runs synchronously on the caller's thread, before any request
            // is made.
            callback.onFailToGetPushNotificationDetails();
            return;
        }

        PushNotificationService.getPushNotificationDetails(pushMessageKey, (PushNotification pushNotification) -> {
            Uri uri = Uri.parse(pushNotification.getDeepLinkUrl());
            // The host here is expected to be equal to the feature Id.
            String host = uri.getHost();

            if (StringUtils.isNullOrWhiteSpace(host)) {
                callback.onFailToGetPushNotificationDetails();
                return;
            }

            Set<String> parameterNames = uri.getQueryParameterNames();
            Map<String, String> resultMap = new HashMap<>();

            // Keys are lower-cased so "OrgID" and "orgid" both satisfy the check below. If a name
            // repeats in different case, the later key overwrites the earlier one.
            // getQueryParameter returns the first value for that exact name.
            for (String key : parameterNames) {
                resultMap.put(key.toLowerCase(Locale.ROOT), uri.getQueryParameter(key));
            }

            // Both keys are required, but only their presence is checked, so an empty value still
            // passes.
            if (!resultMap.containsKey("orgid") || !resultMap.containsKey("wprid")) {
                callback.onFailToGetPushNotificationDetails();
                return;
            }


            // These are written after the copy loop, so a query parameter named "feature" or "url"
            // is overwritten here.
            resultMap.put("feature", host.toLowerCase(Locale.ROOT));
            resultMap.put("url", uri.toString());

            callback.onGetPushNotificationDetails(resultMap);
        });

    }

    /**
     * Implement this interface to get the deep link information.
     */
    public interface IWPDeepLinkActionListener {
        boolean onDeepLinkInvoked(Map<String, String> deepLinkInfo);
    }

    /**
     * Callback interface for result of getPushNotificationDetails.
     */
    public interface IWPOnGetPushNotificationDetails {

        /**
         * Called when push notification details are correctly fetched
         *
         * @param pushNotificationDetails A map with details about the push notification
         */
        void onGetPushNotificationDetails(Map<String, String> pushNotificationDetails);

        /**
         * Called when the push notification details could not be fetched.
         */
        void onFailToGetPushNotificationDetails();
    }
}
