package epic.mychart.android.library.utilities;

import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import epic.mychart.android.library.webapp.WebPageService;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Helpers for normalizing server addresses, editing query strings and clearing WebView cookies.
 */
public final class WebUtil
{
    //===========================================
    // String Constants
    //===========================================
    private static final String WP_CUSTOM_SERVER_COMPLETE_PATH = "/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest";
    //=======

    //===========================================
    // Private constructor to avoid initialization
    //===========================================
    private WebUtil() { /* Do nothing */ }
    //=======

    /**
     * Normalize a website address and add to the allowed hosts list.
     *
     * @param strAddress  Website address to add to the specified list.
     * @param lstAllowedHosts  List to add the normalized address to.
     */
    public static void addToAllowedHosts(String strAddress, List<String> lstAllowedHosts)
    {
        // The scheme is added first because URI.create reads "host.example.org/app" as a bare path
        // with no host. With it, "Host.Example.org/app" adds "host.example.org". Text that is not
        // valid URI syntax makes URI.create throw IllegalArgumentException.
        lstAllowedHosts.add(URI.create(StringUtil.usLowerCase(prefixUrl(strAddress))).getHost());
    }

    /**
     * Adds the protocol prefix to a string if it isn't already present. (http://)
     *
     * @param strAddress  The website address to add the protocol prefix to.
     * @return  The prefixed website address
     */
    public static String prefixUrl(String strAddress)
    {
        String strTrimmedAddress;

        if(strAddress == null) return "";

        strTrimmedAddress = strAddress.trim();
        String strLowerCaseAddress = StringUtil.usLowerCase(strTrimmedAddress);

        if(!strLowerCaseAddress.startsWith("http://") && !strLowerCaseAddress.startsWith("https://"))
        {
            strTrimmedAddress = "http://" + strTrimmedAddress;
        }
        return strTrimmedAddress;
    }

    /**
     * Append the mychart URL service suffix if necessary.
     *
     * @param strUrl  URL to append the address suffix to.
     * @return  The URL string with the suffix appended.
     */
    public static String appendURLSuffixIfNotPresent(String strUrl)
    {
        if(strUrl == null) { return ""; }

        if(!strUrl.toLowerCase().endsWith(WP_CUSTOM_SERVER_COMPLETE_PATH.toLowerCase()))
        {
            if(!strUrl.endsWith("/"))
            {
                strUrl += WP_CUSTOM_SERVER_COMPLETE_PATH;
            }
            else
            {
                strUrl = strUrl.substring(0, strUrl.length() - 1);
                strUrl += WP_CUSTOM_SERVER_COMPLETE_PATH;
            }
        }
        return strUrl;
    }

    /**
     * Method to remove a given parameter with associated Value from the URI. If this parameterName is not
     * present or the value was incorrect, the Uri will return identically.
     * @param uri The Uri for manipulation
     * @param strParameterName The query parameter name
     * @param strParameterValue The query parameter value
     * @return The Uri with the parameter removed
     */
    public static Uri removeQueryParameterFromUri(Uri uri, String strParameterName, String strParameterValue)
    {
        // Any null argument yields null, not the original Uri.
        if(uri == null || strParameterName == null || strParameterValue == null)
        {
            return null;
        }

        //Iterate through all parameters, adding them all except for the ParameterName sent in (either one if multiple)
        Uri.Builder uriBuilder = uri.buildUpon().clearQuery();
        for(String strExistingParamName : uri.getQueryParameterNames())
        {
            // A name is dropped only when its first value equals strParameterValue, and then none
            // of its occurrences are re-added. Each kept name is re-added once with its first
            // value, so "?a=1&b=2" minus b=2 gives "?a=1".
            if(!strExistingParamName.equals(strParameterName) || !strParameterValue.equals(uri.getQueryParameter(strParameterName)))
            {
                uriBuilder.appendQueryParameter(strExistingParamName, uri.getQueryParameter(strExistingParamName));
            }
        }

        return uriBuilder.build();
    }

    /**
     * Clears the Cookies from the CookieManager for the given base url. Cookies in the allow list can be
     * kept.
     *
     * Deletes don't actually delete the cookie, they set them to empty and set the expiry to a time period
     * long ago.  The cookie is then removed from the cookie store when cookies are saved.
     * @param baseUrl The url whose cookies should be cleared
     * @param clearAllForDomainFlag Flag that if set to true, cookies in the allow list are kept;
     *                              if false, every cookie for this url is cleared
     */
    public static void clearCookiesInDomain(String baseUrl, boolean clearAllForDomainFlag)
    {
        //If baseUrl is empty, don't try to do anything
        if(StringUtil.isNullOrEmpty(baseUrl))
        {
            return;
        }

        //Get cookies that should not be removed
        Set<String> cookiesNotToClear = Collections.emptySet();
        // With the flag false the empty set stays in use, so every cookie for the url is expired.
        if(clearAllForDomainFlag)
        {
            cookiesNotToClear = WebPageService.getCookiesInAllowList();
        }

        //Get all cookies in this baseUrl
        CookieManager cookieManager = CookieManager.getInstance();
        String strAllCookies = cookieManager.getCookie(baseUrl);
        if(StringUtil.isNullOrEmpty(strAllCookies))
        {
            return;
        }

        //Split cookies into their parts, make sure each cookie is value free, and set a Date long prior
        String[] cookieStrings = strAllCookies.split(";");
        for(String cookieString : cookieStrings)
        {
            String[] cookieParts = cookieString.split("=");
            if(cookieParts.length <= 1)
                continue;

            String cookieKey = StringUtil.trimmedString(cookieParts[0]);
            if(!cookiesNotToClear.contains(cookieKey))
            {
                // An empty value with an expiry in the past makes the cookie manager drop the
                // cookie when cookies are next saved.
                cookieManager.setCookie(baseUrl, cookieKey + "=; " + "expires=Wed, 30 Dec 2015 23:59:59 GMT;");
            }
        }

        //Persist and flush now depending on the API Level
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            cookieManager.flush();
        }
        else
        {
            //Remove the expired cookies and force the save
            cookieManager.removeExpiredCookie();
            CookieSyncManager.getInstance().sync();
        }
    }
}
