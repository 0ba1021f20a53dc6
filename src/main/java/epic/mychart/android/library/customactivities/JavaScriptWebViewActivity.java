/*
 * Hosts a web portal page in a WebView and lets native controls drive the page's own workflow
 * buttons through injected JavaScript. A launch first waits on WebSessionManager, then either asks
 * the web session service for a direct URL or falls back to a login token request, and
 * launchUrlRequest feeds the resulting address, allowed hosts and post data into buildWebView.
 * Back and save-and-close presses are gated by _jsWorking and run a chain of probe scripts whose
 * answers come back through WebAppInterface listeners, ending in a page step, a logout page or
 * finish(). Page callbacks handle load timeouts, error pages, workflow status carried in query
 * strings, and login redirects that allow one token retry.
 */
package epic.mychart.android.library.customactivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.mychartweb.GetMyChartUrlResponse;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.mychartweb.WebSessionWebServiceAPIHelper;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.messages.Message;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.WebUtil;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.webapp.GetLoginTokenResponse;
import epic.mychart.android.library.webapp.Parameter;
import epic.mychart.android.library.webapp.WebAppInterface;
import epic.mychart.android.library.webapp.WebPageService;
import epic.mychart.android.library.webapp.WebSessionManagerMyChartHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows a form as a web page
*/
public class JavaScriptWebViewActivity extends TitledWebViewActivity {
    //The JavaScript interface available to mobile web on WebAppInterface
    public static final String JAVASCRIPT_INTERFACE = "Android";

    //A JavaScript to check if the botton "previousstep" is present and not hide in the page.
    protected final String _jsExistPreviousStep = "(function(){try{var n=0;$('.button.previousstep').filter(':visible').each(function(){if($(this).css('display')!=='none'){n=1;return;}});return n;}catch(err){return 0;}})()";
    //A JavaScript to click the button "previousstep" listed in the page.
    protected final String _jsGoPreviousStep = "try{$('.button.previousstep').filter(':visible').each(function(){if($(this).css('display')==='none'){return;}$(this).click();return false;});}catch(err){Android.closeWindow();}";
    //a JavaScript to check if the button class "button cancelworkflow" exist.
    protected final String _jsExistCancelWorkflow = "document.getElementsByClassName('button cancelworkflow').length";
    //a JavaScript to click the button class "button cancelworkflow".
    protected final String _jsDoCancelWorkflow = "try{document.getElementsByClassName('button cancelworkflow')[0].click();}catch(err){Android.closeWindow();}";
    //a JavaScript to check if the button class "button continuelater" exist.
    protected final String _jsExistButtonFinishLater = "document.getElementsByClassName('button continuelater').length";
    //a JavaScript to click the button class "button continuelater".
    protected final String _jsDoButtonFinishLater = "try{document.getElementsByClassName('button continuelater')[0].click();}catch(err){Android.closeWindow();}";
    //a JavaScript to check if the class "Popup" exist.
    protected final String _jsExistPopup = "document.getElementsByClassName('Popup').length";
    //a JavaScript to close all popups in the page.
    protected final String _jsClosePopup = "try{$(\".lightbox_overlay:visible\").each(function(index){$(this).click();});}catch(err){Android.closeWindow();}";
    //A JavaScript to check if a link to the logout page can be made
    protected final String _jsCanGoToByepage = "try{makeLink('"+ LOGOUT_PAGE + "');}catch(err){Android.closeWindow();}";
    // A JavaScript to make the link to the logout page
    protected final String _jsGoToByePage = "makeLink('"+ LOGOUT_PAGE + "')";
    /**
     * Fires the custom "mobile_back" window event so a page that registered a handler can step
     * back itself; it is only sent after _jsCheckIfMobileBackImplemented confirms such a handler
     * exists.
     */
    protected final String _jsTryNavigateBack = "$afe.jq(window).trigger(\"mobile_back\");";
    /**
     * Reads jQuery's internal event table for a "mobile_back" handler and returns the string
     * "true" if one exists, otherwise undefined; evaluateJavascript delivers the result
     * JSON-encoded, which is why handleBackNavigation compares against the quoted text "\"true\"".
     */
    protected final String _jsCheckIfMobileBackImplemented = "(function(){if($._data(window, \"events\") && $._data(window, \"events\")['mobile_back']) {return \"true\"}})();";
    // Path of the logout page
    public static final String LOGOUT_PAGE = "Home/Logout?skipCommunityLogout=1";

    //Javascript prefix and postfix
    public static final String JAVASCRIPT_PREFIX = "javascript:(function(){";
    /**
     * Together with JAVASCRIPT_PREFIX this wraps script text in an immediately invoked function
     * inside a javascript: URL, so loadUrl runs it in the current page instead of navigating away.
     */
    public static final String JAVASCRIPT_POSTFIX = "})()";

    //The current webview url for quick access
    protected String _startUrl;

    /**
     * Bridge object exposed to page scripts as "Android"; every probe in this class sets a
     * listener on it before loading a script that reports back through it, so the listener must be
     * in place first.
     */
    protected WebAppInterface _webAppInterface;

    /**
     * These three views are only filled and shown when _organizationInfo reports an external
     * organization; otherwise they keep their layout defaults.
     */
    private LinearLayout _organizationInfoView;
    private ImageView _organizationLogoView;
    private TextView _organizationNameView;

    //should handle the onBackPressed and go back to the previous page in Javascript like control rather than use _webView.goBack()
    protected boolean _overrideOSButton = false;
    /**
     * Set true when a user press starts a scripted navigation and cleared again when a valid page
     * finishes loading.
     */
    protected boolean _buttonClicked = false;
    /**
     * Set by overrideUrlLoading when the next page is the bye page or a logout action; once true,
     * the page timeout is no longer armed and the next navigation or page finish closes the
     * activity.
     */
    protected boolean _shouldFinish = false;
    /**
     * Loading overlay looked up in setupBasicLayout; progressChanged shows it only when a load
     * runs longer than LOADER_TIMEOUT.
     */
    protected View _loader;
    //whether or not the cancel/continue button should show.
    protected boolean _buttonVisible = true;

    /**
     * True from the moment the download prompt is shown until that dialog is dismissed, so
     * receivedError ignores load errors caused by the download navigation.
     */
    protected boolean _isDownloading = false;

    //Whether or not the javascript is still working
    protected final AtomicBoolean _jsWorking = new AtomicBoolean(false);
    /**
     * Starts empty and is replaced only when launchUrlRequest receives non-null organization info
     * from the token response.
     */
    protected OrganizationInfo _organizationInfo = new OrganizationInfo();

    /**
     * Last path segments recognised by isValidPage, shouldFinishPage and the login redirect
     * checks; all comparisons against them ignore case.
     */
    public static final String DEFAULT_PAGE = "default.asp";
    public static final String BYE_PAGE = "bye.asp";
    public static final String INSIDE_PAGE = "inside.asp";
    public static final String ERROR_PAGE = "err.asp";

    /**
     * A link whose query has providerbio=true is opened in a separate component activity by
     * checkForAndHandleProviderBioLinks, with this pair stripped from the new URL.
     */
    public static final String PROVIDER_BIO_QUERY_KEY = "providerbio";
    public static final String PROVIDER_BIO_QUERY_VALUE = "true";

    /**
     * Query keys and values read from page URLs: "mode" chooses the customer service redirect and
     * marks error pages, and "action=logout" marks a page that should end the activity.
     */
    public static final String MODE_KEY_IN_URL = "mode";
    public static final String MODE_SCHEDULING_VALUE = "apptmake";
    public static final String MODE_ERROR_VALUE = "error";
    public static final String MODE_ENCRYPTED_CSN = "eCSN";
    public static final String ACTION_KEY_IN_URL = "action";
    public static final String ACTION_LOGOUT_VALUE = "logout";
    public static final String TOKEN_VALUE = "token";

    public static final String ID_KEY_IN_URL = "id";
    public static final String WORKFLOW_COMPLETE_KEY_IN_URL = "workflowcomplete";
    public static final String WORKFLOW_COMPLETE_VALUE = "1";

    /**
     * Matched against the last path segment to spot a redirect to the login page without a token.
     */
    protected static final String LOGIN_PAGE = "login";

    /**
     * A "status" query value of ErrorDuringLogin on any host is treated like a login page
     * redirect.
     */
    private static final String STATUS_VALUE = "status";
    private static final String STATUS_ERROR_DURING_LOGIN_VALUE = "ErrorDuringLogin";

    /**
     * _timeoutTimer is replaced on every page start and cancelled on page finish and destroy;
     * _loaderTimer stays non-null for the whole of one load so only one overlay timer runs per
     * load.
     */
    private Timer _timeoutTimer = null;
    private Timer _loaderTimer = null;

    /**
     * In milliseconds: the overlay appears after one second of loading, and a page that has not
     * finished within twenty seconds is treated as a server error.
     */
    private static final long LOADER_TIMEOUT = 1000;
    private static final long PAGE_TIMEOUT = 20000;

    /**
     * Listeners are held in fields, which keeps them referenced while WebSessionManager has not
     * yet called back.
     */
    private WebSessionManager.IWebSessionEventListener _buildWebViewListener;
    private WebSessionManager.IWebSessionEventListener _launchListener;
    /**
     * Holds the launch arguments from the latest successful prepare step so fallbackToJumpToken
     * can request a login token; it is null before launch and after being consumed.
     */
    private FallBackRequest _fallbackTokenRequest;
    /**
     * True only after a direct URL launch has started, giving exactly one retry through the login
     * token path if that launch lands on a login page.
     */
    private boolean _fallbackToJumpTokenOnFail;

    /**
     * Chosen per launch: when true, closing skips the logout page and onDestroy keeps the web
     * session instead of clearing cookies.
     */
    private boolean _useWebSessionCookies = false;
    private String _domain;

    /**
     * Plain holder for the arguments of one loadAndLaunchMode call, kept so the login token
     * request can be issued later with the same mode, parameters, locale flag, patient, external
     * flag and organization id.
     */
    private class FallBackRequest {
        private String _mode;
        private List<Parameter> _parameters;
        private boolean _addLocale;
        private int _patientIndex;
        private boolean _isExternal;
        private String _orgId;

        public FallBackRequest(String mode, List<Parameter> parameters, boolean addLocale, int patientIndex, boolean isExternal, String orgId){
            _mode = mode;
            _parameters = parameters;
            _addLocale = addLocale;
            _patientIndex = patientIndex;
            _isExternal = isExternal;
            _orgId = orgId;
        }

        public String getMode(){
            return _mode;
        }

        public List<Parameter> getParameters(){
            return _parameters;
        }

        public boolean addLocale(){
            return _addLocale;
        }

        public int getPatientIndex() { return _patientIndex; }

        public boolean isExternal() {
            return _isExternal;
        }

        public String getOrgId() {
            return _orgId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The jump token launch lock is taken before super.onCreate so it is already held when
        // layout setup begins; onDestroy releases it.
        WebSessionManager.startJumpTokenLaunchLock();
        WebSessionManagerMyChartHelper.onPrepareForWebSessionUse(this, getWebViewPatientIndex());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // After the parent tears down, the pending page timeout is cancelled so its task cannot
        // call back into a destroyed activity.
        super.onDestroy();
        if (_timeoutTimer != null) {
            _timeoutTimer.cancel();
        }
        WebSessionManager.endJumpTokenLaunchLock();

        // Cookies for _domain are cleared only for login token launches; a web session launch
        // instead hands the session back to the helper for the same patient index used at
        // creation.
        if (!_useWebSessionCookies) {
            clearCookies();
        } else {
            WebSessionManagerMyChartHelper.maintainCurrentSessionSetup(getApplicationContext(), getWebViewPatientIndex());
        }
    }

    @Override
    protected int layoutID()
    {
        return R.layout.wp_web_view_with_loader;
    }

    @Override
    protected void setupBasicLayout() {
        // The loader must be found before buildWebView, because progress callbacks for the first
        // load read it.
        _loader = findViewById(R.id.Loading_Container);
        buildWebView();
    }

    /**
     * Defers the real layout setup until WebSessionManager reports it is ready; the callback's
     * success flag is not consulted, so the layout is built either way.
     */
    protected final void buildWebView(){
        //Before we show the webview, we need to prepare for the jump token
        //launch. Once that completes, the layout is built within
        //buildWebViewAfterWebSessionLock().
        _buildWebViewListener = new WebSessionManager.IWebSessionEventListener() {
            @Override
            public void onComplete(boolean isSuccess) {
                buildWebViewAfterWebSessionLock();
            }
        };

        WebSessionManager.prepareForWebViewLaunch(_buildWebViewListener);
    }

    /**
     * Subclasses can override this to show a patient other than the one currently active in
     * Session; onCreate, onDestroy and launch all use it.
     */
    protected int getWebViewPatientIndex() {
        //Default implementation is using the "active" Patient in Session.
        return Session.getPatientIndex();
    }

    /**
     * Runs the parent's layout setup, then configures the organization header, host allow list,
     * download handling and the JavaScript bridge; it can run more than once, since
     * launchUrlRequest calls buildWebView again.
     */
    protected void buildWebViewAfterWebSessionLock(){
        //Everything a normal Activity would do in onCreate(), but at this point we have the lock.
        super.setupBasicLayout();

        _organizationInfoView = findViewById(R.id.webview_orgInfoView);
        _organizationLogoView = findViewById(R.id.webview_orgIconView);
        _organizationNameView = findViewById(R.id.webview_orgNameView);

        if (_organizationInfo.isExternal()) {
            _organizationInfoView.setVisibility(View.VISIBLE);
            CommunityUtil.displayOrganizationLogo(this, _organizationInfo, _organizationLogoView);
            _organizationNameView.setText(_organizationInfo.getOrganizationName());
        }

        // When no hosts were supplied, the allow list is seeded with just the host of _baseUrl; if
        // that host is empty the list stays null.
        if (_allowedHosts == null) {
            Uri baseUri = Uri.parse(_baseUrl);
            if (baseUri != null) {
                String baseHost = baseUri.getHost();
                if (!StringUtil.isNullOrEmpty(baseHost)) {
                    _allowedHosts = new ArrayList<String>();
                    _allowedHosts.add(baseHost);
                }
            }
        }

        //Attach the interface
        _webAppInterface = new WebAppInterface(this);

        // Downloads are on by default; a subclass returning false from enableWebViewDownloads
        // leaves the WebView's default download behaviour and the bridge flag untouched.
        if (enableWebViewDownloads()) {
            //Override WebView behavior to handle file download
            _webView.setDownloadListener(getDownloadListener());
            _webAppInterface.setDownloadEnabled(true);
        }

        // Registered under "Android", the name every injected script in this class calls, such as
        // Android.findElement and Android.closeWindow.
        _webView.addJavascriptInterface(_webAppInterface, JAVASCRIPT_INTERFACE);
    }

    /**
     * Only downloads whose host equals the host of _baseUrl, ignoring case, are offered; for any
     * other host, or a null or unparseable URL, the request is silently dropped.
     */
    protected DownloadListener getDownloadListener() {
        return new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, final String mimeType,
                                        final long contentLength) {
                if (url == null) {
                    return;
                }
                Uri uri = Uri.parse(url);
                if (uri == null) {
                    return;
                }
                String host = uri.getHost();
                //Make sure download url is in the same domain with base url
                if (!StringUtil.isNullOrEmpty(host) && host.equalsIgnoreCase(Uri.parse(_baseUrl).getHost())) {
                    // Set before the dialog appears because the WebView may report an error for
                    // the download URL while the user decides.
                    _isDownloading = true;
                    //Need user's permission before continue downloading
                    AlertDialog.Builder builder = new AlertDialog.Builder(JavaScriptWebViewActivity.this);
                    final FileDownloadArgs fileDownloadArgs = new FileDownloadArgs(uri, userAgent, contentDisposition, mimeType, contentLength);
                    // The organization context is captured when the prompt opens, so the download
                    // request uses the context current at that time, not when the user answers.
                    final OrganizationContext organizationContext = ContextProvider.get().getContext();
                    builder.setMessage(getString(R.string.wp_webview_download_prompt))
                            .setPositiveButton(getString(R.string.wp_generic_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //Download the file
                                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                    DownloadManager.Request downloadRequest = fileDownloadArgs.getDownloadRequest(JavaScriptWebViewActivity.this, organizationContext);
                                    downloadManager.enqueue(downloadRequest);
                                    //Toast, the file is being downloaded to download folder
                                    Toast.makeText(JavaScriptWebViewActivity.this, JavaScriptWebViewActivity.this.getString(R.string.wp_webview_downloading_toast), Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton(getString(R.string.wp_generic_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismissDialog();
                                }
                            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Both answers end in dismissal, so this single reset clears the flag
                            // whether or not a download was queued.
                            _isDownloading = false;
                        }
                    });
                    builder.show();
                }
            }
        };
    }

    @Override
    public void onBackPressed()
    {
        // Until a page has finished loading, _overrideOSButton is false and Back simply finishes;
        // afterwards Back is handed to the page.
        if(!_overrideOSButton) {
            finish();
        } else {
            // getAndSet admits only one press while a scripted navigation is running; the flag is
            // cleared when loadUrlOnUiThread runs a script or when fallbackBackNavigation uses
            // WebView history.
            if(!_jsWorking.getAndSet(true)) {
                //Set back to true if it is possible to perform
                _buttonClicked = true;
                handleBackNavigation();
            }
        }
    }

    /**
     * Close this webview.
     */
    protected void closeWebView() {
        _webAppInterface.setPathGetListener(new WebAppInterface.IOnPathGetListener() {
            @Override
            public void onPathNotGot() {
                finish();
            }

            @Override
            public void onPathGot(String path) {
                Uri mainPageUri = Uri.parse(_baseUrl);
                loadUrlOnUiThread(mainPageUri.getScheme() + "://" + mainPageUri.getHost() + path);
            }
        });

        //Confirm and let native to handle error
        if (_useWebSessionCookies) {
            //No confirmation should be shown for web session launch flow.
            finish();
        } else {
            // If makeLink throws, the page asks the bridge to close the window; otherwise the link
            // it builds is passed to getUriPath, which answers the listener registered above.
            loadUrlOnUiThread("javascript:(function(){try{makeLink('" + LOGOUT_PAGE + "');}catch(err){Android.closeWindow();}Android.getUriPath(makeLink('" + LOGOUT_PAGE + "'));})()");
        }
    }

    @Override
    protected void closeWindowNotSave() {
        // Unlike the Back and save paths, this close is not gated by _jsWorking, so it runs even
        // while another scripted step is pending.
        if(!_overrideOSButton) {
            finish();
        } else {
            //Set back to true if it is possible to perform
            _buttonClicked = true;
            closeWebView();
        }
    }

    @Override
    protected void closeWindowAndSave() {
        if(!_overrideOSButton) {
            finish();
        } else {
            // Same single-entry guard as onBackPressed; a second save press during a pending step
            // is ignored.
            if(!_jsWorking.getAndSet(true)) {
                //Set back to true if it is possible to perform
                _buttonClicked = true;
                tryFinishLater();
            }
        }
    }

    /**
     * Subclasses can replace the cancel probe and click scripts used by tryDoCancel through these
     * two getters.
     */
    protected String getJsExistCancelWorkflow() {
        return _jsExistCancelWorkflow;
    }

    protected String getJsDoCancelWorkflow() {
        return _jsDoCancelWorkflow;
    }

    /**
     * Clicks the first visible, displayed "previousstep" button if the probe finds one; otherwise
     * continues the chain with tryDoCancel.
     */
    protected void tryGoBack(){
        _webAppInterface.setElementFindListener(new WebAppInterface.IOnElementFindListener() {
            @Override
            public void onElementNotFound() {
                tryDoCancel();
            }

            @Override
            public void onElementFound() {
                loadUrlOnUiThread(JAVASCRIPT_PREFIX + _jsGoPreviousStep + JAVASCRIPT_POSTFIX);
            }
        });
        // The probe script returns 1 or 0 and passes it to Android.findElement, whose result
        // selects one of the listener branches above.
        loadUrlOnUiThread(JAVASCRIPT_PREFIX + "Android.findElement(" + _jsExistPreviousStep + ");" + JAVASCRIPT_POSTFIX);
    }

    /**
     * Closes visible lightbox overlays when the page has a "Popup" element, otherwise falls
     * through to tryGoBack.
     */
    protected void tryClosePopup(){
        _webAppInterface.setElementFindListener(new WebAppInterface.IOnElementFindListener() {
            @Override
            public void onElementNotFound() {
                tryGoBack();
            }

            @Override
            public void onElementFound() {
                loadUrlOnUiThread(JAVASCRIPT_PREFIX + _jsClosePopup + JAVASCRIPT_POSTFIX);
            }
        });
        loadUrlOnUiThread(JAVASCRIPT_PREFIX + "Android.findElement(" + _jsExistPopup + ");" + JAVASCRIPT_POSTFIX);
    }

    /**
     * Clicks the first "button cancelworkflow" when present; when none exists,
     * cancelButtonNotFound runs on the UI thread, by default closing the web view.
     */
    protected void tryDoCancel(){
        _webAppInterface.setElementFindListener(new WebAppInterface.IOnElementFindListener() {
            @Override
            public void onElementNotFound() {
                // The not-found branch may arrive off the UI thread, so it is posted before
                // touching the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelButtonNotFound();
                    }
                });
            }

            @Override
            public void onElementFound() {
                loadUrlOnUiThread(JAVASCRIPT_PREFIX + getJsDoCancelWorkflow() + JAVASCRIPT_POSTFIX);
            }
        });
        loadUrlOnUiThread(JAVASCRIPT_PREFIX + "Android.findElement(" + getJsExistCancelWorkflow() + ");" + JAVASCRIPT_POSTFIX);
    }

    /**
     * Hook at the end of the back chain; the default closes through the logout page or finishes.
     */
    protected void cancelButtonNotFound(){
        closeWebView();
    }

    /**
     * Clicks the first "button continuelater" when present, otherwise closes the web view on the
     * UI thread; this is the save-and-close path.
     */
    protected void tryFinishLater(){
        _webAppInterface.setElementFindListener(new WebAppInterface.IOnElementFindListener() {
            @Override
            public void onElementNotFound() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeWebView();
                    }
                });
            }

                @Override
                public void onElementFound() {
                    loadUrlOnUiThread(JAVASCRIPT_PREFIX + _jsDoButtonFinishLater + JAVASCRIPT_POSTFIX);
                }
            });
            loadUrlOnUiThread(JAVASCRIPT_PREFIX + "Android.findElement(" + _jsExistButtonFinishLater + ");" + JAVASCRIPT_POSTFIX);
        }

    /**
     * evaluateJavascript must run on the UI thread, hence the post; a page with a mobile_back
     * handler steps back itself, and any other page gets WebView history or the button chain.
     */
    private void handleBackNavigation() {
        //Check if mobile_back event is implemented on the current page
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _webView.evaluateJavascript(_jsCheckIfMobileBackImplemented, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String valueCallBack)
                    {
                        if(!StringUtil.isNullOrEmpty(valueCallBack) && valueCallBack.equals("\"true\""))
                        {
                            loadUrlOnUiThread(JAVASCRIPT_PREFIX + _jsTryNavigateBack + JAVASCRIPT_POSTFIX);
                        }
                        else
                        {
                            //Implement the standard "Back" for backward compatibility.
                            fallbackBackNavigation();
                        }
                    }
                });
            }
        });

    }

    /**
     * Uses WebView history first, for example after two in-page navigations one step back is taken
     * natively; with no history the page's previous-step button is tried.
     */
    protected void fallbackBackNavigation()
    {
        if(_webView.canGoBack()) {
            _webView.goBack();
            // Popups are not checked here, so reset the jsWorking value directly after going back
            _jsWorking.set(false);
        }
        else {
            tryGoBack();
        }
    }

    @Override
    protected void pageStarted(WebView view, String url, Bitmap favicon) {
        // The timeout is not armed once the page is about to close, so the closing load cannot
        // raise a server error.
        if (!_shouldFinish) {
            if (_timeoutTimer != null) {
                _timeoutTimer.cancel();
            }
            _timeoutTimer = new Timer();
            _timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Calls the parent's error handling directly, skipping this class's
                            // override that shows a toast and routes through closeWebView.
                            JavaScriptWebViewActivity.super.finishOnServerError();
                        }
                    });
                }
            }, PAGE_TIMEOUT);
        }
    }

    /**
     * Example: a last segment of "bye.asp" gives true; otherwise the whole URL is lowercased, so
     * "inside.asp?ACTION=Logout" gives true because it contains "action=logout"; a URL with no
     * path segment gives false.
     */
    protected boolean shouldFinishPage(String url){
        Uri uri = Uri.parse(url);
        String page = uri.getLastPathSegment();

        if (StringUtil.isNullOrEmpty(page)) {
            return false;
        } else if (page.equalsIgnoreCase(BYE_PAGE)) {
            return true;
        } else {
            url = StringUtil.usLowerCase(url);
            return url.contains(StringUtil.usLowerCase(ACTION_KEY_IN_URL) + "=" + StringUtil.usLowerCase(ACTION_LOGOUT_VALUE));
        }
    }

    @Override
    protected void pageFinished(WebView view, String url) {
        if (_timeoutTimer != null) {
            _timeoutTimer.cancel();
        }

        // A blank URL is treated as a failed load and handled by the parent's error path, not by
        // the toast and logout of this class.
        if (StringUtils.isNullOrWhiteSpace(url)) {
            super.finishOnServerError();
        } else if (_shouldFinish) {
            _webView.setVisibility(View.GONE);
            finish();
        } else {
            if(!_overrideOSButton) {
                // From the first finished page onward, Back and close presses are routed through
                // page scripts instead of finishing at once.
                _overrideOSButton = true;
            }

            _loadOnce = true;

            if (!isValidPage(url)){
                finishOnServerError();
            } else {
                _buttonClicked = false;
                resetButton();
                // Only the first valid page sets _domain, so later navigations to other hosts do
                // not change which cookies are cleared on destroy.
                if (StringUtil.isNullOrEmpty(_domain)) {
                    Uri currentUri = Uri.parse(url);
                    _domain = currentUri.getScheme() + "://" + currentUri.getHost();
                }
            }
        }

    }

    /**
     * Uses jsRuleForResetButton as the probe, so a subclass can change which element decides the
     * finish-later button's visibility.
     */
    protected void resetButton() {
        // Only BUTTON_FINISH_LATER probes the page. The menu is redrawn only when visibility actually
        // changes.
        if(_buttonCode == BUTTON_FINISH_LATER) {
            _webAppInterface.setElementFindListener(new WebAppInterface.IOnElementFindListener() {
                @Override
                public void onElementNotFound() {
                    if (_buttonVisible) {
                        _buttonVisible = false;
                        resetOptionsMenu();
                    }
                }

                @Override
                public void onElementFound() {
                    if (!_buttonVisible) {
                        _buttonVisible = true;
                        resetOptionsMenu();
                    }
                }
            });

            loadUrlOnUiThread(JAVASCRIPT_PREFIX + "Android.findElement(" + jsRuleForResetButton() + ");" + JAVASCRIPT_POSTFIX);
        }
    }

    /**
     * Determines the if the progress has changed and acts accordingly.
     * @param view The view that the progress bar corresponds to.
     * @param progress The progress that is being changed.
     */
    @Override
    protected void progressChanged(final WebView view, final int progress) {
        // At 100 percent the pending overlay timer is cancelled and cleared, so the next load can
        // start a new one; the overlay is hidden and the page restored only if it had appeared.
        if (progress == 100) {
            if(_loaderTimer != null) {
                _loaderTimer.cancel();
                _loaderTimer = null;
            }

            if (_loader.getVisibility() == View.VISIBLE) {
                _loader.setVisibility(View.GONE);
                enableWebView(true);
            }
            view.setClickable(true);
        } else {
            // Only the first progress update of a load starts a timer; later updates below 100
            // find it non-null and do nothing.
            if(_loaderTimer == null) {
                //Can't do anything during loading the page
                view.setClickable(false);
                _loaderTimer = new Timer();
                _loaderTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                enableWebView(false);
                                _loader.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }, LOADER_TIMEOUT);
            }
        }
    }

    /**
     * The WebView is forced visible in both cases; disabling only dims it to half opacity while
     * the overlay covers it.
     */
    protected void enableWebView(boolean enable) {
        if(_webView.getVisibility() != View.VISIBLE) {
            _webView.setVisibility(View.VISIBLE);
        }
        _webView.setAlpha(enable ? 1 : 0.5f);
    }

    /**
     * Tells the Action Bar to redraw its items.
     * **/
    protected void resetOptionsMenu() {
        invalidateOptionsMenu();
    }

    @Override
    protected boolean isButtonVisible() {
        return _buttonVisible;
    }

    @Override
    protected void receivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Errors while the download prompt is open are logged and ignored so the prompt is not
        // replaced by an error close.
        if (_isDownloading) {
            //Ignore error due to downloading
            Log.d("JavaScriptWebView","ReceivedError called while downloading:" + description);
            return;
        }
        // A failed host lookup shows the parent's HTTP error alert with empty call information;
        // any other error closes through finishOnServerError.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            displayHttpErrorAlert(true, new CallInformation(), false);
        }else {
            finishOnServerError();
        }
    }

    @Override
    protected void receivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        finishOnServerError();
    }

    /**
     * Every server error here shows a short toast and then leaves through closeWebView, which
     * loads the logout page unless a web session launch is active.
     */
    @Override
    protected void finishOnServerError() {
        Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        closeWebView();
    }

    /**
     * Only the "moworkflow" query value matters, compared ignoring case: "complete" stops
     * intercepting system buttons, "completeandclose" closes the web view, and "start" records the
     * URL in _startUrl.
     */
    protected void checkTaskStatus(String stringUri){
        Uri uri = Uri.parse(stringUri);
        if (uri.getQueryParameterNames().contains("moworkflow")){
            String status = uri.getQueryParameter("moworkflow");
            if (status.equalsIgnoreCase("complete")){
                workflowComplete(uri);
            }else if (status.equalsIgnoreCase("completeandclose")){
                workflowCompleteAndClose(uri);
            }else if (status.equalsIgnoreCase("start")) {
                _startUrl = uri.toString();
            }
        }
    }

    /**
     * Subclasses can override this and workflowCompleteAndClose to react to the completed workflow
     * URL.
     */
    protected void workflowComplete(Uri uri) {
        _overrideOSButton = false;
    }

    protected void workflowCompleteAndClose(Uri uri) {
        closeWebView();
    }

    /**
     * Determines whether the specified URL is valid.
     *
     * @param url URL of the page to determine if it is valid.
     * @return <code>false</code> if MyChart reported an error on this page
     *         or we should inform the user there was an error accessing this page. <code>true</code> otherwise.
     */
    protected boolean isValidPage(String url)
    {
        // Examples: "err.asp" is invalid; "default.asp" with neither mode nor action is invalid;
        // "inside.asp?mode=error,x" splits to "error" first and is invalid; a URL with no path
        // segment is valid.
        Uri uri = Uri.parse(url);
        String page = uri.getLastPathSegment();
        if (StringUtil.isNullOrEmpty(page)) {
            return true;
        } else {
            String mode = uri.getQueryParameter(MODE_KEY_IN_URL);
            String action = uri.getQueryParameter(ACTION_KEY_IN_URL);
            if (page.equalsIgnoreCase(ERROR_PAGE)) {
                return false;
            }
            else if (page.equalsIgnoreCase(DEFAULT_PAGE) && mode == null && action == null) {
                return false;
            }
            else if (page.equalsIgnoreCase(INSIDE_PAGE) && mode != null) {
                String[] parts = mode.split(",");
                if (parts.length > 0 && parts[0].equalsIgnoreCase(MODE_ERROR_VALUE)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Every script or URL loaded through here clears _jsWorking after the load call, which
     * releases the guard used by onBackPressed and closeWindowAndSave.
     */
    protected void loadUrlOnUiThread(final String urlOrJsCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _webView.loadUrl(urlOrJsCode);
                _jsWorking.set(false);
            }
        });
    }

    @Override
    protected void setTaskDone(boolean isTaskDone) {
        setTaskDone(isTaskDone, null);
    }

    /**
     * The result code is RESULT_OK when the task is done and RESULT_CANCELED otherwise, with the
     * intent attached only when one is given.
     */
    protected void setTaskDone(boolean isTaskDone, final Intent taskDoneIntent) {
        _taskDone = isTaskDone;
        int resultCode = (_taskDone ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        if (taskDoneIntent == null) {
            setResult(resultCode);
        } else {
            setResult(resultCode, taskDoneIntent);
        }
    }

    /**
     * Rejects null or whitespace hosts with false; accepted hosts are lowercased with the US
     * locale and appended without a duplicate check, creating the list on first use.
     */
    protected boolean addAllowedHost(String host) {
        if (StringUtils.isNullOrWhiteSpace(host)) {
            return false;
        }

        if (_allowedHosts == null) {
            _allowedHosts = new ArrayList<>();
        }

        _allowedHosts.add(host.toLowerCase(Locale.US));
        return true;
    }

    /**
     * These overloads fill in defaults: the web view patient index, an internal organization and
     * an empty organization id.
     */
    protected void loadAndLaunchMode(String mode, List<Parameter> parameters, boolean addLocale) {
        loadAndLaunchMode(mode, parameters, addLocale, getWebViewPatientIndex());
    }

    protected void loadAndLaunchMode(String mode, List<Parameter> parameters, boolean addLocale, int patientIndex) {
        loadAndLaunchMode(mode, parameters, addLocale, patientIndex, false, "");
    }

    protected void loadAndLaunchMode(String mode, List<Parameter> parameters, boolean addLocale, boolean isExternal, String orgId) {
        loadAndLaunchMode(mode, parameters, addLocale, getWebViewPatientIndex(), isExternal, orgId);
    }

    /**
     * Launch happens in two stages: WebSessionManager must first report it is ready, then the
     * listener decides between a direct URL request and the login token path; any earlier fallback
     * request is cleared so a stale one cannot be reused.
     */
    protected void loadAndLaunchMode(String mode, List<Parameter> parameters, boolean addLocale, int patientIndex, boolean isExternal, String orgId) {
        //Prepare to launch the web view in this mode, but we might not be able to do it right away. We'll do it when we hear
        //back from the WebSessionManager that it's ready.
        _fallbackTokenRequest = null;
        _launchListener = new WebSessionManager.IWebSessionEventListener() {
            @Override
            public void onComplete(boolean isSuccess) {
                //At this point, we know we're going to proceed with our launch. Save our fallback request
                //(if we need the old login token method for any reason)
                _fallbackTokenRequest = new FallBackRequest(mode, parameters, addLocale, patientIndex, isExternal, orgId);
                // Cookies from the web session are kept only for internal organizations when
                // direct URLs are supported; external launches always use the token path and clear
                // cookies on destroy.
                _useWebSessionCookies = (!isExternal && WebSessionManagerMyChartHelper.isDirectUrlSupported());

                //Request the MyChart URL directly, without a login token, if we have the service support
                if (useDirectLoginUrl(isExternal) && _useWebSessionCookies) {
                    UserContext userContext = ContextProvider.get().getContext(Session.getServer(),
                            Session.getUser());
                    PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(),
                            Session.getUser(), Session.getPatientAtIndex(patientIndex));

                    // Parameters are copied name by name into the web session service's own
                    // Parameter type; a null list stays null instead of becoming empty.
                    List<com.brivitra.patientengagement.core.mychartweb.Parameter> nativeParams = null;
                    if (parameters != null) {
                        nativeParams = new ArrayList<>();
                        for (Parameter parameter : parameters) {
                            nativeParams.add(new com.brivitra.patientengagement.core.mychartweb.Parameter(parameter.getName(), parameter.getValue()));
                        }
                    }

                    MyChartWebArgs args = new MyChartWebArgs(userContext, patientContext, mode, nativeParams);
                    IWebService<GetMyChartUrlResponse> myChartUrlService =
                            WebSessionWebServiceAPIHelper.requestMyChartUrl(args);

                    if (myChartUrlService != null) {
                        myChartUrlService.setCompleteListener(new OnWebServiceCompleteListener<GetMyChartUrlResponse>() {
                            @Override
                            public void onWebServiceComplete(GetMyChartUrlResponse response) {
                                // A blank redirect URL from the service is treated like a failure
                                // and switches to the login token path.
                                if (StringUtils.isNullOrWhiteSpace(response.getRedirectURL())) {
                                    //No redirect URL - try again with jump tokens
                                    fallbackToJumpToken();

                                } else {
                                    //If this launch ends up on the login page, try jump tokens once more.
                                    _fallbackToJumpTokenOnFail = true;
                                    launchUrlRequest(response.getRedirectURL(), response.getAllowedHosts(), false, "", null);
                                }
                            }
                        }).setErrorListener(new OnWebServiceErrorListener() {
                            @Override
                            public void onWebServiceError(WebServiceFailedException error) {
                                fallbackToJumpToken();
                            }
                        }).run();
                    } else {
                        fallbackToJumpToken();
                    }
                } else {
                    fallbackToJumpToken();
                }
            }
        };

        WebSessionManager.prepareForWebViewLaunch(_launchListener);
    }

    /**
     * Without a stored request, for example when it has already been consumed, the activity shows
     * a server error toast and finishes instead of requesting a token.
     */
    private void fallbackToJumpToken() {
        if (_fallbackTokenRequest == null) {
            Toast.makeText(JavaScriptWebViewActivity.this,
                    getResources().getString(R.string.wp_generic_servererror),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // If we hit an error that loops us to the login page,
        // we won't try to get the jump token again.
        _fallbackToJumpTokenOnFail = false;
        // The token listener parses the XML answer and hands its redirect URL, allowed hosts, SSO
        // post settings and organization info to launchUrlRequest.
        try {
            WebPageService.getLoginToken(null, _fallbackTokenRequest.getMode(), _fallbackTokenRequest.getParameters(),
                    _fallbackTokenRequest.addLocale(), _fallbackTokenRequest.getPatientIndex(), new WebPageService.IOnGetLoginTokenListener() {
                        @Override
                        public void onGetLoginToken(String result, boolean fromCache) {
                            // Receive instance of GetLoginTokenResponse class created by parsing result XML
                            GetLoginTokenResponse tokenResponse = XmlUtil.parseObject(result,
                                    "GetMyChartLoginTokenResponse",
                                    GetLoginTokenResponse.class);

                            //Sets base url and post data before call to buildWebView()
                            launchUrlRequest(tokenResponse.getRedirectURL(), tokenResponse.getAllowedHosts(),
                                    tokenResponse.isSsoPost(), tokenResponse.getUriEncodedSsoPostData(), tokenResponse.getOrganizationInfo());
                        }

                        @Override
                        public void onNotGetLoginToken(CallInformation callInformation) {
                    /* Process error */
                            handleFailedTask(callInformation, true);
                        }
                    }, _fallbackTokenRequest.isExternal(), _fallbackTokenRequest.getOrgId());

            // Invalidate the stored values once they have been used.
            _fallbackTokenRequest = null;
        }
        catch (IOException e) {
            // An IOException from starting the request is wrapped in call information and reported
            // through the same failure handling as a failed token call.
            CallInformation callInformation = new CallInformation();
            callInformation.setException(e);
            handleFailedTask(callInformation, true);
        }
    }

    /**
     * Direct URLs need an internal organization, service support, an existing session, and a
     * session for the same patient index shown here; failing any check means the token path.
     */
    private boolean useDirectLoginUrl(boolean isExternal) {
        //Don't use the direct login URL, even if supported, if it's an external org
        if (isExternal) return false;

        if (!WebSessionManagerMyChartHelper.isDirectUrlSupported()) {
            return false;
        }

        if (!WebSessionManager.hasSessionSetUp()) {
            return false;
        }

        if (WebSessionManagerMyChartHelper.getSessionPatientIndex() != getWebViewPatientIndex()) {
            return false;
        }

        return true;
    }

    /**
     * Launches a MyChart MOWS session with accordingly based on input parameters
     * @param redirectUrl The URL we need to navigate to
     * @param allowedHosts List of allowable hostnames the WebView is allowed to navigate to
     * @param isSsoPost Whether the request is configured such that the query of the redirecturl is delivered in a post
     * @param uriEncodedSsoPostData URL-encoded page post data
     * @param organizationInfo Organization infomation
     */
    protected void launchUrlRequest(String redirectUrl, List<String> allowedHosts,
                                    boolean isSsoPost, String uriEncodedSsoPostData, OrganizationInfo organizationInfo)
    {
        // Existing organization info is kept when none is supplied, as on the direct URL path.
        if (organizationInfo != null) {
            _organizationInfo = organizationInfo;
        }

        if (allowedHosts != null)
        {
            for (String host: allowedHosts)
            {
                addAllowedHost(host);
            }
        }

        // The base URL's own host is always added, so the first page is allowed even when the
        // service returns no host list.
        _baseUrl = redirectUrl;
        if (!StringUtil.isNullOrEmpty(_baseUrl)) {
            addAllowedHost(Uri.parse(_baseUrl).getHost());
        }

        // Post data is stored only for SSO posts; otherwise any earlier _postData is left as it
        // was.
        if (isSsoPost)
        {
            _postData = uriEncodedSsoPostData;
        }

        // An empty redirect URL cannot be shown, so the launch ends through finishOnServerError.
        if (!StringUtil.isNullOrEmpty(_baseUrl))
        {
            buildWebView();
        }
        else
        {
            finishOnServerError();
        }
    }

    /**
     * Login redirects are checked first, then the parent's handling; only a navigation neither of
     * them took over can mark the activity to finish or update workflow status.
     */
    @Override
    protected boolean overrideUrlLoading(WebView view, String stringUri) {
        boolean overrideLoading = handleFallbackToJumpToken(stringUri);
        if (!overrideLoading) {
            overrideLoading = super.overrideUrlLoading(view, stringUri);
        }

        if (!overrideLoading) {
            // When the previous navigation was the bye or logout page, the next navigation
            // finishes at once.
            if (_shouldFinish) {
                finish();
            } else {
                _shouldFinish = shouldFinishPage(stringUri);

                //See if we should set the task as done and finish
                checkTaskStatus(stringUri);
            }
        }
        return overrideLoading;
    }

    /**
     * Only http and https URLs are checked; a login redirect is always blocked by returning true,
     * and either retried once with a login token or ended with a toast and finish.
     */
    protected boolean handleFallbackToJumpToken(String url) {
        Uri uri = Uri.parse(url);
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
                //Check if they're redirecting to the login page.
                if (isLoginPageRedirect(uri)) {
                    //If _fallbackToJumpToken on fail is true, then preform error fallback logic
                    //otherwise perform general error surfacing logic
                    if (_fallbackToJumpTokenOnFail) {
                        // The flag is cleared before the retry so a second login redirect ends the
                        // activity instead of looping.
                        _fallbackToJumpTokenOnFail = false;
                        fallbackToJumpToken();
                    } else {
                        Toast.makeText(JavaScriptWebViewActivity.this,
                                getResources().getString(R.string.wp_generic_servererror),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean shouldInterceptUrlLoading(Uri uri) {
        // The mode value is lowercased, so "CustSvc" and "custsvc" both open the customer service
        // compose screen; other modes go to the parent.
        if (uri.getQueryParameterNames().contains(MODE_KEY_IN_URL) && uri.getQueryParameter(MODE_KEY_IN_URL) != null) {
            String mode = uri.getQueryParameter(MODE_KEY_IN_URL).toLowerCase();
            switch (mode) {
                case "custsvc":
                    return redirectCustomerService(uri);
            }
        }
        return super.shouldInterceptUrlLoading(uri);
    }

    /**
     * Always returns true, so the page URL is never loaded and the compose screen opens instead;
     * it uses the decoded message info when present and the customer service message type
     * otherwise.
     */
    private boolean redirectCustomerService(Uri uri) {
        Intent i = null;
        String messageInfo = uri.getQueryParameter("messageinfo");
        if (!StringUtils.isNullOrWhiteSpace(messageInfo)) {
            String decodedMessageInfo = "";
            // If decoding fails, just clear the message topic so that the compose screen can still be opened
            try {
                // URLDecoder turns '+' into a space, and spaces are then turned back into '+'; for
                // example "a%2Bb+c" decodes to "a+b c" and ends as "a+b+c".
                decodedMessageInfo =  URLDecoder.decode(
                        messageInfo, "UTF-8").replace('\u0020', '+');
            } catch (UnsupportedEncodingException ignored) {}
            i = ComposeActivity.makeIntent(this, decodedMessageInfo);
        }
        if (i == null) {
            i = ComposeActivity.makeIntent(this, Message.MessageType.kMessageTypeCustomerService);
        }
        startActivity(i);
        return true;
    }

    /**
     * The login page checks apply only to URLs on the same host as _baseUrl, compared ignoring
     * case; the SSO status error counts on any host.
     */
    private boolean isLoginPageRedirect(Uri urlToCheck) {
        if (_baseUrl != null) {
            Uri baseUrl = Uri.parse(_baseUrl);
            if (baseUrl != null && baseUrl.getHost().equalsIgnoreCase(urlToCheck.getHost())) {
                if (isHeadlessAuthLoginPage(urlToCheck)) {
                    return true;
                }
                if (isHeadlessAuthOffLoginPage(urlToCheck)) {
                    return true;
                }
            }
        }
        if (isSSOProxySyncStatusError(urlToCheck)) {
            return true;
        }
        return false;
    }

    /**
     * Example: "login" with no token and no logout action counts as a login redirect, while
     * "login?action=logout" or "login?token=x" does not.
     */
    private boolean isHeadlessAuthLoginPage(Uri urlToCheck) {
        String page = urlToCheck.getLastPathSegment();
        if (StringUtil.isNullOrEmpty(page)) {
            return false;
        }
        String token = urlToCheck.getQueryParameter(TOKEN_VALUE);
        String action = urlToCheck.getQueryParameter(ACTION_KEY_IN_URL);
        if (page.equalsIgnoreCase(LOGIN_PAGE) && !(ACTION_LOGOUT_VALUE.equalsIgnoreCase(action)) && StringUtils.isNullOrWhiteSpace(token)) {
            return true;
        }
        return false;
    }

    /**
     * Same rule as isHeadlessAuthLoginPage but for the "default.asp" page.
     */
    private boolean isHeadlessAuthOffLoginPage(Uri urlToCheck) {
        String page = urlToCheck.getLastPathSegment();
        if (StringUtil.isNullOrEmpty(page)) {
            return false;
        }
        String token = urlToCheck.getQueryParameter(TOKEN_VALUE);
        String action = urlToCheck.getQueryParameter(ACTION_KEY_IN_URL);
        if (page.equalsIgnoreCase(DEFAULT_PAGE) && !(ACTION_LOGOUT_VALUE.equalsIgnoreCase(action)) && StringUtils.isNullOrWhiteSpace(token)) {
            return true;
        }
        return false;
    }

    private boolean isSSOProxySyncStatusError(Uri uriToCheck) {
        // Check if multiple status params are in URL (should only be one on a valid page)
        List<String> statusValues = uriToCheck.getQueryParameters(STATUS_VALUE);
        if (statusValues == null) {
            return false;
        }

        // Check if error status is in the list
        for (String status : statusValues) {
            // Any one "status" value equal to ErrorDuringLogin, ignoring case, is enough, wherever
            // it appears among repeated keys.
            if (!StringUtils.isNullOrWhiteSpace(status) && STATUS_ERROR_DURING_LOGIN_VALUE.equalsIgnoreCase(status)) {
                return true;
            }
        }

        return false;
    }

    private void clearCookies() {
        // Uses the domain recorded by pageFinished, so the cookies cleared are those of the first
        // valid page.
        WebUtil.clearCookiesInDomain(_domain, true);
    }

    /**
     * Returns true only when an http or https link carries providerbio=true and the stripped URL
     * is not meant for an external page; it then opens that URL in a new activity with the current
     * allow list and base host, and every other case returns false.
     */
    protected boolean checkForAndHandleProviderBioLinks(final String href) {

        Uri uri = Uri.parse(href);

        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
                String bioLink = uri.getQueryParameter(PROVIDER_BIO_QUERY_KEY);
                if (PROVIDER_BIO_QUERY_VALUE.equals(bioLink)) {
                    // This uri represents the link to launch a biography link.
                    // Here we initiate a new activity with the url to this biography minus
                    // providerbio=true in the query (so we do not get a loop of bio links).
                    String redirectHref = WebUtil.removeQueryParameterFromUri(uri,
                            PROVIDER_BIO_QUERY_KEY, PROVIDER_BIO_QUERY_VALUE).toString();
                    if (!shouldLaunchExternalPage(redirectHref)) {
                        MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance(
                                new DirectUrlArgs(redirectHref, _allowedHosts,
                                        com.brivitra.patientengagement.core.utilities.WebUtil.
                                                getHostFromUrl(_baseUrl)));
                        startActivity(ComponentActivity.makeIntent(getBaseContext(),
                                fragment));
                        return true;
                    }
                }

            }
        }

        return false;
    }

    /**
     * Subclasses return false here to skip the download listener and the bridge's download flag.
     */
    protected boolean enableWebViewDownloads() {
        return true;
    }

    /**
     * Subclasses can override this to probe a different element that decides whether the
     * finish-later menu button is shown.
     */
    protected String jsRuleForResetButton() {
        return _jsExistButtonFinishLater;
    }
}
