package com.brivitra.patientengagement.core.utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Collections;
import java.util.List;

/**
 * Web helpers of the engagement modules: allowed-host checks, browser launch and data encoding for
 * WebView.loadData. Cookie and address helpers are in the library's WebUtil.
 */
public final class WebUtil {

    private WebUtil() {
    }

    /**
     * @param urlOrHost a full URL or a bare host name
     * @param allowedHosts the hosts the app's web views may show; null means none
     * @return true if the host is not one of the allowed hosts, so another application (the
     * browser) should handle the URL
     */
    public static boolean applicationShouldHandleUrlWithAllowedHosts(String urlOrHost, List<String> allowedHosts) {
        String host = getHost(urlOrHost);
        if (host == null || allowedHosts == null) {
            return true;
        }
        for (String allowedHost : allowedHosts) {
            if (host.equalsIgnoreCase(getHost(allowedHost))) {
                return false;
            }
        }
        return true;
    }

    public static boolean applicationShouldHandleUrlWithAllowedHost(String urlOrHost, String allowedHost) {
        return applicationShouldHandleUrlWithAllowedHosts(urlOrHost,
                allowedHost == null ? null : Collections.singletonList(allowedHost));
    }

    /**
     * @return the host of the URL, or null if it has none.
     */
    public static String getHostFromUrl(String url) {
        return StringUtils.isNullOrWhiteSpace(url) ? null : Uri.parse(url.trim()).getHost();
    }

    /**
     * Opens the address in the browser, when one is installed.
     */
    public static void launchBrowser(Activity activity, String url) {
        Intent intent = IntentUtil.getBrowserIntent(url);
        if (activity != null && intent != null && IntentUtil.isIntentSafe(activity, intent)) {
            activity.startActivity(intent);
        }
    }

    /**
     * Encodes HTML for WebView.loadData without base64: '%', '#', '\\' and '?' are percent-escaped
     * and characters outside ASCII become numeric character references, so the page shows the
     * same whatever character set the web view assumes.
     */
    public static String safeEncode(String html) {
        if (html == null) {
            return "";
        }
        StringBuilder encoded = new StringBuilder(html.length());
        for (int i = 0; i < html.length(); ) {
            int codePoint = html.codePointAt(i);
            i += Character.charCount(codePoint);
            switch (codePoint) {
                case '%':
                    encoded.append("%25");
                    break;
                case '#':
                    encoded.append("%23");
                    break;
                case '\\':
                    encoded.append("%5C");
                    break;
                case '?':
                    encoded.append("%3F");
                    break;
                default:
                    if (codePoint > 127) {
                        encoded.append("&#").append(codePoint).append(';');
                    } else {
                        encoded.append((char) codePoint);
                    }
            }
        }
        return encoded.toString();
    }

    private static String getHost(String urlOrHost) {
        if (StringUtils.isNullOrWhiteSpace(urlOrHost)) {
            return null;
        }
        String value = urlOrHost.trim();
        String host = Uri.parse(value).getHost();
        if (host == null && !value.contains("/")) {
            host = value;
        }
        return host;
    }
}
