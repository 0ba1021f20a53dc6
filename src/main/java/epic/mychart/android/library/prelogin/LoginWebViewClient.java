package epic.mychart.android.library.prelogin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.SamlSessionManager;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.IntentUtil;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.UriUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * An implementation of {@link android.webkit.WebViewClient} which handles links when using a custom login page.
 *
 */
class LoginWebViewClient extends WebViewClient {
    /**
     * When empty, links are matched against the home URI's host instead of a host list.
     */
    private final ArrayList<String> _allowedHosts;
    private final LoginViewHandler.ViewHolder _viewHolder;
    private final LoginActivity _activity;
    private final WebServer _server;
    /**
     * This page's pager position, compared with the activity's current position to tell a
     * background page from the visible one.
     */
    private final int _pos;
    /**
     * Held lower-cased. Set on the first page start and replaced whenever the WebView has no back
     * history.
     */
    private Uri _homeUri;
    private boolean _clearHistory;
    /**
     * Set by the SAML login URL and cleared by a logout URL or by exitSamlWorkflow.
     */
    private boolean _inSamlLoginMode;

    //Domains whose cookies are cleared when the SAML workflow ends
    private final List<String> _domainsToClearForSaml = new ArrayList<>(1);
    /**
     * Lets handleUrlFailure find a failure dialog that is already showing, so a second one is not
     * stacked on it.
     */
    private static final String LOAD_FAIL_ALERT_FRAGMENT_TAG = "loadFailedErrorAlertFragmentTag";

    /**
     * Constructor that includes the {@link LoginActivity}, from which it gets information like allowed hosts
     * @param activity The {@link LoginActivity} displaying this {@link WebView}
     */
    LoginWebViewClient(LoginActivity activity, LoginViewHandler.ViewHolder viewHolder, WebServer server, int pos)
    {
        _allowedHosts = new ArrayList<>(1);
        _viewHolder = viewHolder;
        _activity = activity;
        _server = server;
        _pos = pos;
        Collection<? extends String> allowedHosts = server.getAllowedHosts();
        // A null or empty host list leaves _allowedHosts empty.
        if(allowedHosts != null && allowedHosts.size() > 0)
        {
            _allowedHosts.addAll(allowedHosts);
        }
        _inSamlLoginMode = false;
    }

    /**
     * Overridden to specify how certain urls are handled:<br>
     * <ul>
     * <li>Urls with non-http schemes are launched outside the app.</li>
     * <li>Epic mobile urls (such as login popup) trigger the matching action in the app.</li>
     * <li>SAML urls drive the SAML login workflow.</li>
     * <li>Urls on accepted hosts prompt the user to open them in the browser; all others load in the WebView.</li>
     * </ul>
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String urlToLoad)
    {
        // All string operations need to be performed case insensitively, since the string is not guaranteed to be in lower case.
        String urlInLowerCase = urlToLoad.toLowerCase(Locale.US);
        // Because the lower-cased copy is parsed, scheme, host and path segments are lower case.
        // The original urlToLoad is used where query values must keep their case.
        Uri urlWantingToGoTo = Uri.parse(urlInLowerCase);
        if (urlWantingToGoTo == null)
        {
            return false;
        }
        String scheme = urlWantingToGoTo.getScheme();
        if (scheme == null)
        {
            return false;
        }
        String authority = urlWantingToGoTo.getAuthority();
        boolean isHttpScheme = scheme.equals("http") || scheme.equals("https");
        // URLs without an authority, such as mailto:, go to another app only for mailto, tel and
        // sms. Any other such URL loads in the WebView.
        if(authority == null)
        {
            if(scheme.equals("mailto") || scheme.equals("tel") || scheme.equals("sms"))
            {
                Intent i = IntentUtil.getViewIntent(urlWantingToGoTo, null);
                GenericUtil.launchIntentOrPlayStore(_activity, i, "UNKNOWN", false, 0, CustomFeature.WPFeatureType.UNKNOWN);
                return true;
            }
            return false;
        }
        // Branches are tested in order, so the SAML checks apply only to non-epicmychart URLs. An
        // epicmychart URL with an unknown authority falls through to the non-http launch below.
        if (scheme.equals("epicmychart"))
        {
            if (authority.equals("openlogin"))
            {
                // Animate webview view as it fades out
                Animation popupAnimation = AnimationUtils.loadAnimation(_viewHolder._webView.getContext(), R.anim.wp_pseudo_opening_activity);
                popupAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation){}

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        _viewHolder._webView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation){}
                });
                _viewHolder._webView.startAnimation(popupAnimation);

                // Animate login view as webview view fades out
                Animation loginAnimation = AnimationUtils.loadAnimation(_viewHolder._webView.getContext(), R.anim.wp_pseudo_opened_activity);
                loginAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        _viewHolder._scrollView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        _viewHolder._webView.setTag(LoginViewHandler.WebViewAnimationState.DONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation){}
                });
                // Wait until the popup disappears before making the Login view visible
                loginAnimation.setStartOffset(popupAnimation.getDuration() / 2);
                // Don't try to start another animation until this one is finished
                _viewHolder._webView.setTag(LoginViewHandler.WebViewAnimationState.BECOMING_INVISIBLE);
                _viewHolder._scrollView.setAnimation(loginAnimation);

                // Tell the activity that a change happened to the web view.
                // This is necessary as the url doesn't actually change here, so it isn't detected.
                _activity.didMakeChangeToWebView(view, true);
                return true;
            }
            else if(authority.equals("biologin"))
            {
                _viewHolder.getLoginViewHandler().initiateFingerprintLogin(_viewHolder, _server);
                return true;
            }
            else if(authority.equals("googleplay"))
            {
                List<String> pathSegments = urlWantingToGoTo.getPathSegments();
                String packageId = "";
                String errorSource = "";
                // The last path segment is the package id and the one before it is the error
                // source; both are lower case. For example, /a/b gives source a and package b.
                // With no segments, both stay empty.
                int size = pathSegments.size();
                if(size > 0)
                {
                    packageId = pathSegments.get(size - 1);
                    if(size > 1)
                    {
                        errorSource = pathSegments.get(size - 2);
                    }
                }
                Intent intent = GenericUtil.makeIntentFromPackageAndClassName(_activity, packageId, "");
                GenericUtil.launchIntentOrPlayStore(_activity, intent, errorSource, false, -1, CustomFeature.WPFeatureType.APP);
                return true;
            }
        }
        // after this point, the URL was not one of our own URLs
        else if (urlInLowerCase.contains("launchsamlexternal=true")){
            // The original-case URL is used so the query keeps its case, while the logout URL is
            // cached lower-cased.
            String externalSamlUrl = createExternalSAMLUrl(urlToLoad);
            WebUtil.launchBrowser(_activity, externalSamlUrl);
            SamlSessionManager.cacheExternalLogoutUrl(urlInLowerCase);
            return true;
        }
        else if (urlInLowerCase.contains("/authentication/saml/login")) {
            //Initial login for SAML workflow
            clearAndInjectSAMLLoginCookies();
            _inSamlLoginMode = true;
            //Auto login was initiated, set this domain in manager so that logouts works
            SamlSessionManager.addDomainTriedLogin(urlWantingToGoTo.getScheme() + "://" + urlWantingToGoTo.getHost());
            return false;
        }
        else if (urlIsForSAMLLogout(urlInLowerCase)){
            _inSamlLoginMode = false;
            //Logging out ends the SAML session.
            SamlSessionManager.logoutOfSamlSession(_activity, null, false);
            return false;
        }
        else if (SamlSessionManager.domainDidTryLogin(urlWantingToGoTo.getScheme() + "://" + urlWantingToGoTo.getHost()) && urlInLowerCase.contains("/bye.asp")) {
            //Remove this session from SAML log in map in SamlSessionManager
            SamlSessionManager.removeDomainTriedLogin(urlWantingToGoTo.getScheme() + "://" + urlWantingToGoTo.getHost());

            //User logged out of custom/webview login
            _activity.displayOkAlert(_activity.getString(R.string.wp_generic_logout_popup_message), "",false);

            //Reload Login page to return user to login view.
            view.loadUrl(_server.getCustomLogin(_activity));
            return true;
        }
        else if (urlInLowerCase.contains("/authentication/saml/showmobileloginpage"))
        {
            //Mobile login page reached: log in with the one-time token if one was given.
            UrlQuerySanitizer urlSanitizer = new UrlQuerySanitizer();
            // The token is read as an unregistered parameter, so it goes through the sanitizer's
            // handling for unregistered values.
            urlSanitizer.registerParameter("username", UrlQuerySanitizer.getAllButNulLegal());
            urlSanitizer.setAllowUnregisteredParamaters(true);
            urlSanitizer.parseUrl(urlToLoad);
            final String oneTimeToken = urlSanitizer.getValue("token");
            final String username = urlSanitizer.getValue("username");
            boolean requestedLoginWithToken = false;
            if(!StringUtils.isNullOrWhiteSpace(username) && !StringUtils.isNullOrWhiteSpace(oneTimeToken)) {
                _activity.handleLoginAttemptWithOneTimeToken(_server, username, oneTimeToken, false);
                // Cutting at the mobile-login path gives the lower-cased site root. indexOf cannot
                // be -1 here, because this branch only runs when that path is present.
                SamlSessionManager.cacheSamlCookies(_domainsToClearForSaml, urlWantingToGoTo.getScheme() + "://" + urlWantingToGoTo.getHost(), urlInLowerCase.substring(0, urlInLowerCase.indexOf("/authentication/saml/showmobileloginpage")), _server);
                // exitSamlWorkflow empties the domain list, so the loop below only clears domains
                // when no token was given.
                exitSamlWorkflow(view, "");
                requestedLoginWithToken = true;
            }
            //clearing cookies that are not persisted.
            for (String domain : _domainsToClearForSaml)
            {
                epic.mychart.android.library.utilities.WebUtil.clearCookiesInDomain(domain, true);
            }
            _domainsToClearForSaml.clear();
            // Without a token, returning false lets the WebView show the mobile login page.
            return requestedLoginWithToken;
        }
        else if (_inSamlLoginMode) {
            String messageForSamlError = getMessageForSamlError(urlToLoad, urlInLowerCase);
            if (!StringUtils.isNullOrWhiteSpace(messageForSamlError)) {
                // Read from the original URL, so the parameter name is matched case-sensitively.
                String samlLoginEntity = Uri.parse(urlToLoad).getQueryParameter("samlLoggedIn");
                if(!StringUtils.isNullOrWhiteSpace(samlLoginEntity) && urlInLowerCase.contains("/authentication/saml/showmobileerrorpage")){
                    SamlSessionManager.cacheSamlCookies(_domainsToClearForSaml, urlWantingToGoTo.getScheme() + "://" + urlWantingToGoTo.getHost(), urlInLowerCase.substring(0, urlInLowerCase.indexOf("/authentication/saml/showmobileerrorpage")), _server);
                }
                _activity.displayOkAlert(messageForSamlError, "", false);
                exitSamlWorkflow(view, samlLoginEntity);
                return true;
            }
            else
            {
                if(isHttpScheme)
                {
                    // add this to list of domains to have cookies cleared when logging out of SAML
                    _domainsToClearForSaml.add(urlWantingToGoTo.getScheme() + "://" + urlWantingToGoTo.getHost() + urlWantingToGoTo.getPath());
                    return false;
                }
                Intent i = IntentUtil.getViewIntent(urlWantingToGoTo, null);
                GenericUtil.launchIntentOrPlayStore(_activity, i, "UNKNOWN", false, 0, CustomFeature.WPFeatureType.UNKNOWN);
                return true;
            }
        }

        // Allow all system url schemes to leave the application
        if(!isHttpScheme) {
            Intent i = IntentUtil.getViewIntent(urlWantingToGoTo, null);
            GenericUtil.launchIntentOrPlayStore(_activity, i, "UNKNOWN", false, 0, CustomFeature.WPFeatureType.UNKNOWN);
            return true;
        }

        // Determine if the link is on an accepted host
        //     1) No accepted hosts specified, so only accepting from app domain
        //     2) We have accepted hosts specified, so we should make sure we are on one of them
        boolean shouldIntercept = false;
        // Without a host list, only links on the home host are intercepted. Before any page has
        // started, _homeUri is null and this stays false.
        boolean shouldHandleWithoutHosts = _allowedHosts.isEmpty() && (_homeUri != null && WebUtil.applicationShouldHandleUrlWithAllowedHost(urlInLowerCase, _homeUri.getHost()));
        boolean shouldHandleWithHosts = !_allowedHosts.isEmpty() && WebUtil.applicationShouldHandleUrlWithAllowedHosts(urlInLowerCase, _allowedHosts);

        if (shouldHandleWithoutHosts || shouldHandleWithHosts) {
            shouldIntercept = true;
        }

        // The link is on an accepted host: ask the user whether to open it in the browser
        if(shouldIntercept)
        {
            _activity.setOutUrl(urlToLoad);
            int msgId = R.string.wp_web_gotobrowser;
            int yesId = R.string.wp_web_yes;
            int noId = R.string.wp_web_no;
            String title = _activity.getResources().getString(R.string.app_name);

            _activity.displayYesNoAlert(msgId, 0, yesId, noId, urlToLoad, title);
            return true;
        }

        // This URL meets none of our criteria, just pass this through.
        // Tell the activity that a change happened to the web view.
        // This is necessary as the url doesn't actually change here, so it isn't detected.
        _activity.didMakeChangeToWebView(view, !isGoingHome(urlInLowerCase, null));
        return false;
    }

    private String getKeyForSamlError(String urlInLowerCase){
        String samlErrorKey = null;
        // default.asp is tested first, so a URL matching both patterns uses msg.
        if (urlInLowerCase.contains("/default.asp")) {
            samlErrorKey = "msg";
        }
        else if (urlInLowerCase.contains("/authentication/saml/showmobileerrorpage?")) {
            samlErrorKey = "message";
        }
        return samlErrorKey;
    }

    private String getMessageForSamlError(String fullUrl, String urlInLowerCase){
        String samlErrorKey = getKeyForSamlError(urlInLowerCase);
        String processedErrorMessage = "";
        if (!StringUtils.isNullOrWhiteSpace(samlErrorKey)){
            UrlQuerySanitizer urlSanitizer = new UrlQuerySanitizer();
            urlSanitizer.setAllowUnregisteredParamaters(true);
            urlSanitizer.registerParameter(samlErrorKey, UrlQuerySanitizer.getSpaceLegal());
            urlSanitizer.parseUrl(fullUrl);
            // A status value takes precedence over the message text. valueOf throws for names
            // outside the enum and is case-sensitive, so any unrecognised status becomes
            // UNKNOWN_ERROR.
            String errorCode = urlSanitizer.getValue("status");
            if (StringUtils.isNullOrWhiteSpace(errorCode)) {
                processedErrorMessage = urlSanitizer.getValue(samlErrorKey);
            } else {
                SamlError error;
                try {
                    error = SamlError.valueOf(errorCode);
                } catch (Exception e) {
                    error = SamlError.UNKNOWN_ERROR;
                }
                processedErrorMessage = error.getErrorMessageWithCode(_activity);
            }
        }
        return processedErrorMessage;
    }

    private void exitSamlWorkflow(WebView view, String samlLoginEntity){
        //clearing cookies that are not persisted.
        for (String domain : _domainsToClearForSaml)
        {
            epic.mychart.android.library.utilities.WebUtil.clearCookiesInDomain(domain, true);
        }
        _domainsToClearForSaml.clear();
        _inSamlLoginMode = false;
        // clear SAML flow urls from back history
        view.goBackOrForward(-view.copyBackForwardList().getCurrentIndex());
        //Reload the login page with the SAML login entity when one is given
        if (!StringUtils.isNullOrWhiteSpace(samlLoginEntity)){
            String urlToLoad = UriUtil.addQueryParamToUrl(_server.getCustomLogin(_activity), "samlloggedin", samlLoginEntity);
            view.loadUrl(urlToLoad);
            SamlSessionManager.setIdpNameForSAMLSession(samlLoginEntity);
        }
        // Tell the activity that a change happened to the web view.
        // This is necessary as the url doesn't actually change here, so it isn't detected.
        _activity.didMakeChangeToWebView(view, false);
    }

    private static boolean urlIsForSAMLLogout(String lowerCaseUrl){
        lowerCaseUrl = lowerCaseUrl.toLowerCase();
        return lowerCaseUrl.contains("/authentication/saml/logout") || lowerCaseUrl.contains("/home/logout") || lowerCaseUrl.contains("/logout.ashx");
    }

    /** Intercepts WebView's history and detects whether user went back to home url.
     */
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
    {
        super.doUpdateVisitedHistory(view, url, isReload);
        // When the WebView cannot go back, the current URL becomes the new home and the history is
        // dropped.
        boolean isGoingHome = isGoingHome(url.toLowerCase(Locale.US), view);
        if (isGoingHome)
        {
            view.clearHistory();
        }
        // Tell the activity that a change happened to the web view.
        // This is necessary as the url doesn't actually change here, so it isn't detected.
        _activity.didMakeChangeToWebView(view, !isGoingHome);
    }

    /**
     * Detects whether the WebView started loading an url and updates the Url Loader ProgressBar visibility accordingly.
     */
    @Override public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);

        //Initialize homeUri because user can follow a link on any page that takes them home
        setHome(url, false);

        // Show the loading spinner while the page loads.
        _viewHolder._urlLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Detects whether the WebView finished loading an url and updates the Url Loader ProgressBar visibility accordingly.
     */
    @Override public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);

        // As the page finished loading, we need to hide our loading spinner.
        _viewHolder._urlLoading.setVisibility(View.GONE);
        // Tell the activity that a change happened to the web view.
        // This is necessary as the url doesn't actually change here, so it isn't detected.
        _activity.didMakeChangeToWebView(view, !isGoingHome(url.toLowerCase(Locale.US), view));

        // Compares the original-case URL, so it must match getCustomLogin exactly.
        if(_clearHistory || url.equals(_server.getCustomLogin(_activity)))
        {
            _clearHistory = false;
            view.clearHistory();
        }
    }

    @Override public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
        super.onReceivedHttpError(view, request, errorResponse);
        if (request.getUrl().equals(_server.getUrl())) {
            handleUrlFailure(view, request.getUrl().toString());
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
            handleUrlFailure(view, request.getUrl().toString());
        }
    }

    /**
     * The initial url failed to load in the webview.
     * Display an error dialog prompting the user to retry, go to login page, or go to previous accounts page (in case of branded)
     * @param view A reference to the webview
     * @param url The url that failed to load
     */
    private void handleUrlFailure(final WebView view, String url) {
        final LoginViewHandler.ViewHolder viewHolder = _viewHolder;

        // This is a background webview, so don't show an error dialog, just switch to the login view
        if (_activity.getCurrentPosition() != _pos) {
            view.setVisibility(View.INVISIBLE);
            viewHolder._scrollView.setVisibility(View.VISIBLE);
            return;
        }

        // Don't show the error if there is already an error dialog displayed
        FragmentManager manager = _activity.getSupportFragmentManager();
        DialogFragment previousFragment = (DialogFragment) manager.findFragmentByTag(LOAD_FAIL_ALERT_FRAGMENT_TAG);
        if (previousFragment != null) {
            return;
        }

        final AlertUtil.AlertDialogFragment alertFragment = AlertUtil.makeAlertFragment(_activity, _server, "", _activity.getString(R.string.wp_extensibility_login_page_loadfailed, _server.getMyChartBrandName()), false);
        alertFragment.addNeutralButton(_activity.getString(R.string.wp_extensibility_login_page_loadfailed_retry), new DialogInterface.OnClickListener() {
            /**
             * Retry loading the custom login page
             */
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Allows dismissal even after the activity has saved its state.
                alertFragment.dismissAllowingStateLoss();
                viewHolder._webView.loadUrl(_server.getCustomLogin(_activity));
            }
        });

        Uri uri = Uri.parse(url);
        // Only the exact value 1 counts as SSO. A missing or different value adds the button.
        if(!"1".equals(uri.getQueryParameter("usesSSO"))) {
            // Only offer the login view when the failed url is not an SSO url
            alertFragment.addPositiveButton(_activity.getString(R.string.wp_extensibility_login_page_loadfailed_gotoLogin), new DialogInterface.OnClickListener() {
                /**
                 * Switch to the Login view
                 */
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    alertFragment.dismissAllowingStateLoss();
                    view.setVisibility(View.INVISIBLE);
                    viewHolder._scrollView.setVisibility(View.VISIBLE);
                }
            });
        }

        //Leave organization to previous account page if: Unbranded App or (Epic app and phone book org)
        if(!MyChartManager.isBrandedApp() || (MyChartManager.isEpicSubmittedApp() && WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK))
        {
            alertFragment.addNegativeButton(_activity.getString(R.string.wp_switch_organizations_button), new DialogInterface.OnClickListener() {
                /**
                 * Switch to the organization picker
                 */
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    alertFragment.dismissAllowingStateLoss();
                    _activity.launchServerSelection();
                }
            });
        }

        FragmentTransaction transaction = _activity.getSupportFragmentManager().beginTransaction();

        transaction.add(alertFragment, LOAD_FAIL_ALERT_FRAGMENT_TAG);
        // Allows the dialog to be added after the activity has saved its state, in which case it
        // is not restored with it.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns true if the passed in url matches the current webview's home url.
     * Optionally checks whether the current webview can go back.
     * @param url The url being at
     * @param view The WebView
     * @return Whether a webview is at its home url.
     */
    private boolean isGoingHome(String url, WebView view)
    {
        Uri newUri = Uri.parse(url);
        // A WebView with no back history counts as home, and its URL replaces the stored home.
        if (view != null && !view.canGoBack())
        {
            setHome(newUri, true);
            return true;
        }
        setHome(newUri, false);
        // _homeUri is non-null here because setHome fills it when empty.
        return _homeUri.equals(newUri);
    }

    /**
     * Sets the home of this webview client to the given string.<br>
     * If one already exists, force to set
     * @param url The url, before home is set
     * @param force Detect presence of homeUri, set if non-existent, skip if present
     */
    private void setHome(String url, boolean force)
    {
        if (force || _homeUri == null)
        {
            // Lower-cased so it can equal the lower-cased URLs it is compared with.
            setHome(Uri.parse(url.toLowerCase(Locale.US)), true);
        }
    }

    /**
     * Sets the home of this webview client to the given url.<br>
     * If one already exists, force to set
     * @param uri The Url, before the final home is set
     * @param force Detect presence of homeUri, set if non-existent, skip if present
     */
    private void setHome(Uri uri, boolean force)
    {
        if (force || _homeUri == null)
        {
            _homeUri = uri;
        }
    }

    /**
     * a) Clears all cookies.
     * b) Injects the cookies that are to be persisted SAML login domain
     */
    private void clearAndInjectSAMLLoginCookies(){
        //Remove all cached cookies as a precursor of SAML workflow
        CookieManager.getInstance().removeAllCookies(null);
        // The removal is flushed before persisted cookies are added back, so the re-added cookies
        // are not cleared with it.
        CookieManager.getInstance().flush();

        // Persisted cookies are stored per organization, under the org id followed by a fixed
        // suffix.
        Set<String> persistedCookies = Storage.getApplicationHashSet(_server.getOrgId() + "PERSISTEDCOOKIESKEY");
        if(persistedCookies != null && persistedCookies.size() > 0){
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String persistedCookieDomain = _server.getSamlLoginDomainToUseForCookiesToPersist();
            for (String cookie: persistedCookies) {
                cookieManager.setCookie(persistedCookieDomain, cookie);
            }
            cookieManager.flush();
        }
    }

    /**
     * Sets if the webview client should clear the webview history.
     * If true, the history will be cleared as the page finishes loading.
     * @param clearHistory Whether history should be cleared
     */
    public void setClearHistory(boolean clearHistory)
    {
        _clearHistory = clearHistory;
    }

    /**
     * Creates the url to open the external SAML page in the system browser.
     * @param baseUrl The url to open
     * @return a URL with OrgID and the app scheme appended.
     */
    private String createExternalSAMLUrl(String baseUrl)
    {
        String encodedOrgId = Uri.encode(_server.getOrgId());
        String scheme = Uri.encode(_activity.getResources().getString(R.string.Branding_Launch_Scheme));
        // orgid is appended before scheme, and both values are Uri-encoded before being passed to
        // addQueryParamToUrl.
        return UriUtil.addQueryParamToUrl(UriUtil.addQueryParamToUrl(baseUrl, "orgid", encodedOrgId), "scheme", scheme);
    }
}
