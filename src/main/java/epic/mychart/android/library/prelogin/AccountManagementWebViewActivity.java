/*
 * Runs the pre-login sign-up, username recovery, password recovery and password reset workflows as
 * web pages in a WebView. makeAccountManagementIntent packs the server, the workflow type and
 * optional query parameters into the intent, and onCreate reads them back. setupBasicLayout then
 * titles the screen, configures the WebView, clears cookies and loads the URL built by
 * generateURL. Each navigation the clients see goes through shouldContinueLoading, which hands
 * mailto, tel and sms links to other apps, turns default.asp error pages and moworkflow markers
 * into alerts or an immediate close, and otherwise lets the page load behind a progress overlay.
 * Load errors and server-error page titles end the activity with a toast, and _workflowComplete
 * lets Back leave without asking once the site reports completion.
 */
package epic.mychart.android.library.prelogin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.general.DefaultTheme;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.IntentUtil;
import epic.mychart.android.library.utilities.UiUtil;
import epic.mychart.android.library.utilities.WebUtil;

import java.util.HashMap;
import java.util.Locale;

public class AccountManagementWebViewActivity extends PreLoginMyChartActivity {
    private WebView _webView = null;
    private WebServer _server;
    private View _progressBarContainer;
    private View _overlay;
    private AcctManagementType _acctMgmtType;
    /**
     * Set only when the site navigates with moworkflow=complete. Until then, Back asks for
     * confirmation.
     */
    private boolean _workflowComplete;

    private static final String EXTRAS_SERVER = "extrasserver";
    private static final String EXTRAS_ACCTMGMTTYPE = "AcctMgmtType";

    /*
     * Extras params
     */
    private static final String EXTRAS_QUERYPARAMS = "queryparams";
    /**
     * Query key sent with the value 1 when the reset was triggered by too many failed password
     * attempts.
     */
    private static final String MAX_PASSWORD_ATTEMPTS_EXCEEDED = "maxpassfail";
    /**
     * Extra query parameters from the intent; null when the intent carried none.
     */
    private HashMap<String, String> _queryParameters;

    /**
     * Numeric moaction codes that an error page can report. getEnum maps any unlisted code, such
     * as 3, to Unknown.
     */
    enum LoginResult {
        Unknown(0),
        LoginInactive(4),
        LoginDeleted(5),
        LoginExpired(6),
        UnauthWebsite(7),
        ProxyOnly(15);

        private final int _value;

        LoginResult(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        public static LoginResult getEnum(int value) {
            for (LoginResult v : values()) {
                if (v.getValue() == value) {
                    return v;
                }
            }
            return Unknown;
        }
    }

    /**
     * Workflow kinds. The enum itself travels in the intent as a Serializable, and the numbers are
     * used only by getEnum, which returns Unknown for unmatched values.
     */
    public enum AcctManagementType {
        Unknown(0),
        SignUp(1),
        PasswordRecovery(2),
        UsernameRecovery(3),
        ResetPassword(4),
        ResetPasswordOnMaxPasswordAttemptsExceeded(5);

        private final int _value;

        AcctManagementType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        public static AcctManagementType getEnum(int value) {
            for (AcctManagementType v : values()) {
                if (v.getValue() == value) {
                    return v;
                }
            }
            return Unknown;
        }
    }

    /**
     * Only ResetPasswordOnMaxPasswordAttemptsExceeded adds query parameters: the map
     * {maxpassfail=1}, which generateURL later appends, giving a URL ending in
     * ?maxpassfail=1&lang=...
     */
    public static Intent makeAccountManagementIntent(Context context, WebServer server, AcctManagementType acctMgmtType) {
        Intent accountManagementIntent = new Intent(context, AccountManagementWebViewActivity.class);
        accountManagementIntent.putExtra(EXTRAS_SERVER, server);
        accountManagementIntent.putExtra(EXTRAS_ACCTMGMTTYPE, acctMgmtType);
        if (acctMgmtType == AcctManagementType.ResetPasswordOnMaxPasswordAttemptsExceeded) {
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put(MAX_PASSWORD_ATTEMPTS_EXCEEDED, "1");
            accountManagementIntent.putExtra(EXTRAS_QUERYPARAMS, queryParams);
        }
        return accountManagementIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Without an intent these fields stay null. The server comes back as a Parcelable and
            // the type as a Serializable enum.
            _server = intent.getParcelableExtra(EXTRAS_SERVER);
            _acctMgmtType = (AcctManagementType) intent.getSerializableExtra(EXTRAS_ACCTMGMTTYPE);
            _queryParameters = (HashMap<String, String>) intent.getSerializableExtra(EXTRAS_QUERYPARAMS);
        }

        setContentView(R.layout.wp_web_view_with_loader);
    }

    @Override
    protected void setupBasicLayout() {
        // Both recovery titles share one format string and differ only in the label passed in: the
        // password label for PasswordRecovery and the login ID label for UsernameRecovery. Unknown
        // leaves the title unchanged.
        switch (_acctMgmtType) {
            case SignUp:
                setTitle(getString(R.string.wp_prelogin_signup_title));
                break;
            case PasswordRecovery:
                setTitle(getString(R.string.wp_prelogin_recover_username_or_password, _server.getLoginPasswordLabel(this)));
                break;
            case UsernameRecovery:
                setTitle(getString(R.string.wp_prelogin_recover_username_or_password, _server.getLoginIdLabel(this)));
                break;
            case ResetPassword:
            case ResetPasswordOnMaxPasswordAttemptsExceeded:
                setTitle(getString(R.string.wp_alert_option_reset_password_on_invalid_credentials, _server.getLoginPasswordLabel(this)));
                break;
        }

        if (_actionBar != null) {
            // The bar colors always come from the default theme here, not from an organization's
            // theme.
            IPETheme theme = DefaultTheme.getTheme();
            int color = theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR);
            _actionBar.setBackgroundDrawable(new ColorDrawable(color));
            UiUtil.setStatusBarColor(this, theme.getBrandedColor(this, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR)); 
        }

        _webView = (WebView) findViewById(R.id.WebView_WebView);
        _progressBarContainer = findViewById(R.id.Loading_Container);
        _overlay = findViewById(R.id.wp_webview_overlay);
        _webView.setVisibility(View.VISIBLE);
        _webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings settings = _webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);

        // Disable the long click listener, and always return true instead
        _webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // These factory methods are protected. An override that returns null leaves the WebView's
        // default client in place.
        WebChromeClient chromeClient = preloginWebChromeClient();
        if (chromeClient != null) {
            _webView.setWebChromeClient(chromeClient);
        }

        WebViewClient clientClient = preloginWebViewClient();
        if (clientClient != null) {
            _webView.setWebViewClient(clientClient);
        }

        // Cookies are cleared before the first load so the workflow's first request carries none
        // left from earlier use of this app's WebView.
        clearCookies();
        generateURL();
    }

    /**
     * Picks the base URL by workflow type. An empty or blank URL, including the default for
     * Unknown, shows the server-error toast and finishes instead of loading.
     */
    private void generateURL() {
        String webBaseUrl;
        switch (_acctMgmtType) {
            case PasswordRecovery:
            case ResetPassword:
            case ResetPasswordOnMaxPasswordAttemptsExceeded:
                webBaseUrl = _server.getPasswordRecoveryURL();
                break;
            case UsernameRecovery:
                webBaseUrl = _server.getUsernameRecoveryUrl();
                break;
            case SignUp:
                webBaseUrl = _server.getSignUpUrl();
                break;
            default:
                webBaseUrl = "";
                break;
        }
        if (StringUtils.isNullOrWhiteSpace(webBaseUrl)) {
            closeWithError();
            return;
        }
        webBaseUrl = WebUtil.prefixUrl(webBaseUrl);
        // The lang value joins the device language with the part after the first dash of the
        // server's FORMATTERLOCALE option: device language en and option en-US give lang=en-US. An
        // option with no dash is used whole, because indexOf returns -1, and a missing option
        // gives en-.
        String language = Locale.getDefault().getLanguage();
        String region = "";
        HashMap<String, String> options = _server.getArrayOfOptions();
        if (options.containsKey("FORMATTERLOCALE")) {
            String formatterLocale = options.get("FORMATTERLOCALE");
            region = formatterLocale.substring(formatterLocale.indexOf('-') + 1);
        }
        Uri uri = Uri.parse(webBaseUrl);
        // Intent parameters are appended first, in HashMap iteration order, with lang last.
        // appendQueryParameter encodes each key and value.
        if (_queryParameters != null) {
            for (String key : _queryParameters.keySet()) {
                uri = uri.buildUpon().appendQueryParameter(key, _queryParameters.get(key)).build();
            }
        }
        uri = uri.buildUpon().appendQueryParameter("lang", language + "-" + region).build();
        _webView.loadUrl(uri.toString());
    }

    protected WebChromeClient preloginWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // A page asking to close its window ends the activity without an error toast.
                closeActivity();
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                /*
                 * If there is a server error with the form of <space><3 digits><space> in the page title,
                 *  finish the activity and go back to the previous screen with an error message stating so.
                 */
                if (title.matches("(^|.*\\D)[45]\\d\\d(\\D.*|$)") || title.equalsIgnoreCase("Service Unavailable")) {
                    closeWithError();
                }
            }
        };
    }

    protected WebViewClient preloginWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Returning false lets the WebView load the URL and shows the overlay and spinner.
                // Returning true cancels the navigation because a handler has already acted on it.
                if (shouldContinueLoading(uri)) {
                    _overlay.setVisibility(View.VISIBLE);
                    _progressBarContainer.setVisibility(View.VISIBLE);
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Uri uri = Uri.parse(url);
                // The same checks run here because loads started by loadUrl do not pass through
                // shouldOverrideUrlLoading. A false result here only skips the overlay; it does
                // not stop the load.
                if (shouldContinueLoading(uri)) {
                    super.onPageStarted(view, url, favicon);
                    _overlay.setVisibility(View.VISIBLE);
                    _progressBarContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The overlay and spinner are hidden whenever any page finishes, whatever the
                // checks decided.
                super.onPageFinished(view, url);
                _overlay.setVisibility(View.GONE);
                _progressBarContainer.setVisibility(View.GONE);
            }

            // A reported main page load error closes the activity with a toast. The request-based
            // overload also reports sub-resource failures, which are ignored.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                closeWithError();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    closeWithError();
                }
            }
        };
    }

    /**
     * Checks run in this order: scheme, error page, exit marker. Each handler acts (launching an
     * app, showing an alert or closing) before returning true, so the first match wins and the
     * later checks are skipped. A null URI always continues.
     */
    private boolean shouldContinueLoading(Uri uri) {
        if (uri == null)
            return true;

        if (shouldHandleScheme(uri)) {
            return false;
        }

        if (shouldHandleWebsiteError(uri)) {
            return false;
        }

        return !shouldHandleExitCondition(uri);
    }

    // Return true if this method has handled the uri, or false otherwise
    private boolean shouldHandleScheme(Uri uri) {
        String scheme = uri.getScheme();

        if (StringUtils.isNullOrWhiteSpace(scheme)) {
            return false;
        }

        // Only these three schemes are handed off; http, https and any other scheme load in the
        // WebView.
        if (scheme.equals("mailto") || scheme.equals("tel") || scheme.equals("sms")) {
            // Call the generic util code that handles these schemes
            Intent intent = IntentUtil.getViewIntent(uri, null);
            GenericUtil.launchIntentOrPlayStore(this, intent, "UNKNOWN", false, 0, CustomFeature.WPFeatureType.UNKNOWN);
            return true;
        }

        return false;
    }

    /**
     * Only a default.asp page without a token parameter is handled. With a token, or on any other
     * page, the load continues. Example: /MyChart/default.asp?moaction=5 parses to LoginDeleted
     * and shows the deleted-login alert, which closes the activity when dismissed.
     */
    private boolean shouldHandleWebsiteError(Uri uri) {
        String path = uri.getPath();
        if (StringUtils.isNullOrWhiteSpace(path)) {
            return false;
        }

        // Path would be a slug, like /default.asp, /error.asp, etc., so we will extract out just the file name
        int index = path.lastIndexOf("/");
        // With no slash in the path, lastIndexOf returns -1 and the whole path is used as the
        // slug.
        String slug = path.substring(index + 1);
        if (slug.equals("default.asp")) {
            String token = uri.getQueryParameter("token");
            if (StringUtils.isNullOrWhiteSpace(token)) {
                String title = getString(R.string.wp_generic_alert_title);
                // This is some action other than login
                String msg;
                String moaction = uri.getQueryParameter("moaction");
                String action = uri.getQueryParameter("action");
                // moaction takes precedence over action when both are present.
                if (!StringUtils.isNullOrWhiteSpace(moaction)) {
                    try {
                        // A value of 0 maps to Unknown and falls to the default branch. A
                        // non-numeric value such as abc throws NumberFormatException. Both cases
                        // close the activity.
                        LoginResult result = LoginResult.getEnum(Integer.parseInt(moaction));
                        switch (result) {
                            case LoginInactive:
                                msg = getString(R.string.wp_prelogin_recover_password_error_login_inactive);
                                showDismissAlert(title, msg);
                                break;
                            case LoginDeleted:
                                msg = getString(R.string.wp_prelogin_recover_password_error_login_deleted);
                                showDismissAlert(title, msg);
                                break;
                            case LoginExpired:
                                msg = getString(R.string.wp_prelogin_recover_password_error_login_expired);
                                showDismissAlert(title, msg);
                                break;
                            case UnauthWebsite:
                                msg = getString(R.string.wp_prelogin_recover_password_error_unauth);
                                showDismissAlert(title, msg);
                                break;
                            case ProxyOnly:
                                msg = getString(R.string.wp_prelogin_recover_password_error_login_proxy_only);
                                showDismissAlert(title, msg);
                                break;
                            default:
                                // Unrecognized login result: close the activity and drop the user to login page.
                                closeActivity();
                                break;
                        }
                    } catch (NumberFormatException e) {
                        // Unparsable login result: close the activity and drop the user to login page.
                        closeActivity();
                    }
                } else if (!StringUtils.isNullOrWhiteSpace(action)) {
                    if (action.equalsIgnoreCase("novalidoptions")) {
                        msg = getString(R.string.wp_prelogin_no_valid_options, _server.getMyChartBrandName());
                        showDismissAlert(title, msg);
                    }
                } else {
                    // If there is no moaction or action tag, close the activity
                    closeActivity();
                }
                // Every token-less default.asp navigation is reported as handled, so the WebView
                // never loads that page.
                return true;
            }
        }

        return false;
    }

    /**
     * Reacts to the moworkflow query value. completeandclose closes at once. signupcomplete and
     * passwordresetcomplete show an alert that closes the activity on dismiss. complete only
     * records completion and returns false so the page still loads. A blank or unrecognized value
     * also lets the page load.
     */
    private boolean shouldHandleExitCondition(Uri uri) {
        if (uri.getQueryParameterNames().contains("moworkflow")) {
            String moWorkflow = uri.getQueryParameter("moworkflow");
            if (StringUtils.isNullOrWhiteSpace(moWorkflow)) {
                return false;
            }
            switch (moWorkflow) {
                case "completeandclose":
                    closeActivity();
                    return true;
                case "signupcomplete": {
                    String title = getString(R.string.wp_prelogin_signup_complete_title);
                    String msg = getString(R.string.wp_prelogin_signup_complete_message,
                            _server.getLoginIdLabel(this),
                            _server.getLoginPasswordLabel(this));
                    showDismissAlert(title, msg);
                    return true;
                }
                case "passwordresetcomplete": {
                    String title = getString(R.string.wp_prelogin_password_recover_complete_title);
                    String msg = getString(R.string.wp_prelogin_password_recover_complete_message, _server.getLoginPasswordLabel(this));
                    showDismissAlert(title, msg);
                    return true;
                }
                case "complete":
                    _workflowComplete = true;
                    break;
            }
        }
        return false;
    }

    /**
     * The dismiss listener ends the activity however the dialog goes away, and touches outside it
     * do not cancel it, so every alert shown here finishes the workflow.
     */
    private void showDismissAlert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.create();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.wp_generic_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                closeActivity();
            }
        });
        dialog.show();
        // The WebView and loading indicators are hidden behind the alert so the page under it
        // cannot be used.
        _webView.setVisibility(View.INVISIBLE);
        _overlay.setVisibility(View.GONE);
        _progressBarContainer.setVisibility(View.GONE);
    }

    @SuppressWarnings("deprecation")
    public void clearCookies() {
        // From API 22, CookieManager removes and flushes cookies itself. Older versions need a
        // CookieSyncManager started around the removal and synced afterwards to persist it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Force the cookies to clear
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            // Force the cookies to clear
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    @Override
    public void onBackPressed() {
        // Until a completion marker is seen, Back asks for confirmation with a message naming the
        // current workflow. Stay dismisses the dialog and Leave closes the activity. An Unknown
        // type gets the title with no message.
        if (!_workflowComplete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog dialog = builder.create();
            dialog.setTitle(getString(R.string.wp_prelogin_leave_workflow_title));
            switch (_acctMgmtType) {
                case SignUp:
                    dialog.setMessage(getString(R.string.wp_prelogin_leave_signup));
                    break;
                case PasswordRecovery:
                case ResetPassword:
                case ResetPasswordOnMaxPasswordAttemptsExceeded:
                    dialog.setMessage(getString(R.string.wp_prelogin_leave_password_recovery, _server.getLoginPasswordLabel(this)));
                    break;
                case UsernameRecovery:
                    dialog.setMessage(getString(R.string.wp_prelogin_leave_username_recovery, _server.getLoginIdLabel(this)));
                    break;
            }
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.wp_prelogin_workflow_stay_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.wp_prelogin_workflow_leave_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    closeActivity();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Unlike closeWithError, this hides the web content and indicators first and shows no toast.
     */
    private void closeActivity() {
        _webView.setVisibility(View.INVISIBLE);
        _overlay.setVisibility(View.GONE);
        _progressBarContainer.setVisibility(View.GONE);
        finish();
    }

    private void closeWithError() {
        Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Only the server is saved and restored; the workflow type and query parameters are read from
     * the intent in onCreate.
     */
    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
        _server = savedInstanceState.getParcelable(EXTRAS_SERVER);
    }

    @Override
    protected void packInstanceState(Bundle instanceState) {
        instanceState.putParcelable(EXTRAS_SERVER, _server);
    }

    /**
     * All page content comes from the WebView, so these data-loading hooks report nothing loaded
     * and do nothing.
     */
    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected void doLoad() {
        // no-op
    }

    @Override
    protected void displayData() {
        // no-op
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object o) {
        return false;
    }

    @Override
    protected boolean shouldShowActionBar() {
        return true;
    }

}
