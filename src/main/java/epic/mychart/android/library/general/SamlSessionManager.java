/*
 * Keeps one process-wide SAML session record so the app can later end the sign-on session in a
 * hidden WebView. cacheSamlCookies snapshots the cookie headers of each given domain and of the
 * login domain from the shared CookieManager, persists selected cookies to app storage, and
 * replaces the static instance. logoutOfSamlSession later writes those cookies back, loads the
 * logout page under the saved logout domain, and calls the listener once navigation reaches
 * default.asp with action=logout, then drops the instance. Static helpers also track which domains
 * tried login, the IdP name and an external logout URL.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @suppress
 */
public class SamlSessionManager
{
    /**
     * Suffix added to the server identifier to form the storage key for persisted cookies; every
     * domain of one server shares that single key.
     */
    public static final String SAML_LOGIN_PERSISTED_COOKIES_KEY = "PERSISTEDCOOKIESKEY";
    private static final String SAML_LOGOUT_PATH = "/Authentication/SAML/Logout";
    private static final String HOME_LOGOUT_PATH = "/Home/Logout";

    private static SamlSessionManager _instance;
    /**
     * Static, so the record of domains that tried login outlives any instance and is untouched by
     * cacheSamlCookies or a finished logout.
     */
    private static Set<String> domainTriedLogin = new HashSet<>();
    private WebView _webViewReference;
    private String _logoutDomain;
    private static String _externalJumpLogoutUrl = null;

    public interface ISamlLogoutListener
    {
        void onComplete();
    }

    /**
     * Domain mapped to the raw cookie header from CookieManager.getCookie, e.g. "a=1; b=2"; the
     * login domain's value may be null.
     */
    private Map<String, String> _domainCookies = new HashMap<String, String>();
    /**
     * Weak, so holding it does not keep the listener alive; only fireListener reads it.
     */
    private WeakReference<ISamlLogoutListener> _listener;
    /**
     * Set before the WebView is built and never cleared here; further logout calls short-circuit
     * until the instance is replaced or set to null.
     */
    private boolean _isCurrentlyLoggingOut = false;
    private static String cachedIdpName;
    private String _idpName;

    private SamlSessionManager(){}

    // The IdP name is cached statically as well, so it is kept even when no instance exists yet.
    public static void setIdpNameForSAMLSession(String samlIdpName)
    {
        cachedIdpName = samlIdpName;
        if (_instance == null)
        {
            return;
        }
        _instance.setIdpName(samlIdpName);
    }

    public static String getIdpNameForSAMLSession()
    {
        // Falls back to the static cache when no instance exists; the instance copy is only ever
        // set from the same values as the cache.
        return _instance == null ? cachedIdpName : _instance.getIdpName();
    }

    private void setIdpName(String samlIdpName)
    {
        _idpName = samlIdpName;
    }

    private String getIdpName()
    {
        return _idpName;
    }

    public static void addDomainTriedLogin(String domain)
    {
        domainTriedLogin.add(domain);
    }

    public static void removeDomainTriedLogin(String domain)
    {
        domainTriedLogin.remove(domain);
    }

    public static boolean domainDidTryLogin(String domain)
    {
        return domainTriedLogin.contains(domain);
    }

    public static void cacheSamlCookies(List<String> domains, String loginDomain, String logoutDomain, WebServer server)
    {
        // Each call replaces the whole instance, so an earlier logout-in-progress flag, listener
        // and cookie map are discarded. The IdP name is carried over from the static cache.
        _instance = new SamlSessionManager();
        _instance.setIdpName(cachedIdpName);
        CookieManager manager = CookieManager.getInstance();

        // The old persisted set is removed before the loop, so if no domain yields cookies to
        // persist, nothing stays stored.
        _instance._domainCookies.clear();
        Storage.removeApplicationString(server.getIdentifier() + SAML_LOGIN_PERSISTED_COOKIES_KEY);
        for(String domain : domains)
        {
            String cookies = manager.getCookie(domain);
            // Domains with no cookies get no map entry and are not persisted.
            if(cookies == null)
            {
                continue;
            }
            _instance._domainCookies.put(domain,cookies);
            storeCookiesForDomainToPersistentStorage(server, domain, cookies);
        }
        // The login domain's cookies are cached but not persisted.
        String cookies = manager.getCookie(loginDomain);
        // Added even when getCookie returns null, so after any cache call the map has at least
        // this entry; logoutOfSaml skips null values.
        _instance._domainCookies.put(loginDomain,cookies);
        _instance._logoutDomain = logoutDomain;
    }

    public static void logoutOfSamlSession(Context context, ISamlLogoutListener listener, boolean useHomeLogout)
    {
        // With no cached session, or one already logging out, the caller is told at once instead
        // of waiting on a WebView that will not run.
        if(_instance == null || _instance._isCurrentlyLoggingOut)
        {
            if(listener != null)
            {
                listener.onComplete();
            }
            return;
        }
        // Set first so any call made while this logout is pending returns early instead of
        // starting a second WebView.
        _instance._isCurrentlyLoggingOut = true;
        _instance.logoutOfSaml(context, listener, useHomeLogout);
    }

    /**
     * Check if there is a session to clear.
     */
    public static boolean hasSessionToClear()
    {
        // True only when an instance exists, its logout domain is not blank and the map has an
        // entry, null-valued entries included.
        return _instance != null && !StringUtils.isNullOrWhiteSpace(_instance._logoutDomain)
                && _instance._domainCookies.size() > 0;
    }

    private void logoutOfSaml(Context context, ISamlLogoutListener listener, boolean useHomeLogout)
    {
        if(listener != null)
        {
            _listener = new WeakReference<>(listener);
        }
        if(StringUtils.isNullOrWhiteSpace(_logoutDomain))
        {
            // No logout domain, so there is no page to load.
            fireListener();
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        // Each header is split on semicolons and written back one cookie at a time, e.g. "a=1;
        // b=2" becomes "a=1" and " b=2", so the logout request carries the session cookies again.
        for(String domain : _domainCookies.keySet())
        {
            String cookies = _domainCookies.get(domain);
            if(cookies == null)
            {
                continue;
            }
            String[] individualCookies = cookies.split(";");
            for(String c : individualCookies)
            {
                cookieManager.setCookie(domain, c);
            }
        }
        // The WebView is never attached to a layout; the field keeps a strong reference to it
        // while the logout page loads.
        _webViewReference = new WebView(context);
        WebSettings settings = _webViewReference.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        _webViewReference.setWebChromeClient(new WebChromeClient());
        _webViewReference.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                // Checked on each navigation the WebView offers for override, such as a redirect;
                // the listener captured here is called directly, and clearing the instance makes
                // later logout calls return at once.
                if(isFullyLoggedOut(request.getUrl()))
                {
                    if(listener != null)
                    {
                        listener.onComplete();
                    }
                    _instance = null;
                }
                // The navigation is never blocked; the default result lets the WebView keep
                // loading.
                return super.shouldOverrideUrlLoading(view, request);
            }

            private boolean isFullyLoggedOut(Uri url)
            {
                String lastPathSegment = url.getLastPathSegment();
                if (StringUtil.isNullOrEmpty(lastPathSegment))
                {
                    return false;
                }
                String action = url.getQueryParameter("action");
                return lastPathSegment.equalsIgnoreCase("default.asp") && "logout".equalsIgnoreCase(action);
            }

        });
        String logoutPath = useHomeLogout ? HOME_LOGOUT_PATH : SAML_LOGOUT_PATH;
        _webViewReference.loadUrl(_logoutDomain + logoutPath);
    }

    private void fireListener()
    {
        // Reached only when there is no logout domain; does nothing if no listener was given or it
        // has been garbage collected.
        if(_listener != null)
        {
            ISamlLogoutListener listener = _listener.get();
            if(listener != null)
            {
                listener.onComplete();
            }
        }
    }

    private static void storeCookiesForDomainToPersistentStorage(IPEOrganization server, String requestUrl, String responseCookies)
    {
        ArrayList<String> mycKeyedCookies = getCookiesToPersist(server, requestUrl, responseCookies);
        if (mycKeyedCookies != null && mycKeyedCookies.size() > 0)
        {
            String identifier = server.getIdentifier();
            // Every domain writes under the same key, so when several domains match, the last
            // one's set replaces earlier ones.
            Storage.setApplicationStringSet(identifier + SAML_LOGIN_PERSISTED_COOKIES_KEY, new HashSet<String>(mycKeyedCookies));
        }
    }

    /**
     * Given a requestUrl and the responseCookies header, return the cookies whose names the endpoint lists as ones to persist.
     * @param endpoint Endpoint to use
     * @param requestUrl Url the provided responseCookies are from
     * @param responseCookies The cookies coming from the response header
     * @return arraylist of cookies to persist. If empty or null, there are none to persist
     */
    public static ArrayList<String> getCookiesToPersist(IPEOrganization endpoint, String requestUrl, String responseCookies)
    {
        // Returns null early in three cases: no configured login domain, a request host that
        // differs from it ignoring case, or no configured cookie names.
        String samlLoginDomain = endpoint.getSamlLoginDomainToUseForCookiesToPersist();
        if (StringUtil.isNullOrEmpty(samlLoginDomain))
        {
            return null;
        }
        URI uri = URI.create(requestUrl);
        String firstUrlHost = uri.getHost();
        if (!StringUtil.equalIgnoreCase(firstUrlHost, samlLoginDomain))
        {
            return null;
        }

        ArrayList<String> keysToPersist = endpoint.getSamlLoginCookiesToPersist();
        if (keysToPersist == null || keysToPersist.isEmpty())
        {
            return null;
        }

        ArrayList<String> cookiesAdded = new ArrayList<>();
        // The text before the first '=' of each piece is trimmed and matched exactly against the
        // configured names, and the whole trimmed piece is kept. Example: "A=1; B=2; Path=/" with
        // names [B] yields ["B=2"].
        String[] eachCookieAndPossiblyOptions = responseCookies.split(";");

        for (String eachCookie : eachCookieAndPossiblyOptions)
        {
            String[] keyValue = eachCookie.split("=");
            String key = keyValue[0];

            if (keysToPersist.contains(key.trim()))
            {
                cookiesAdded.add(eachCookie.trim());
            }
        }
        return cookiesAdded;
    }

    public static void cacheExternalLogoutUrl(String fidoUrl)
    {
        // Cut off everything from "/authentication/saml/login" onward
        String fidoLogoutUrl = fidoUrl.substring(0, fidoUrl.indexOf("/authentication/saml/login"));
        _externalJumpLogoutUrl = fidoLogoutUrl + "/Authentication/Saml/Logout";
    }

    public static void clearExternalLogoutUrl() { _externalJumpLogoutUrl = null; }

    public static String getExternalLogoutUrl() { return _externalJumpLogoutUrl; }
}
