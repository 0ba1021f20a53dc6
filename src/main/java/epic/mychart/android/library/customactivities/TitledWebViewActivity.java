package epic.mychart.android.library.customactivities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.utilities.StringUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A titled, logged-in screen showing one web page. Pages on the allowed hosts load here; others
 * open outside the app. Subclasses get the page events through the protected hooks and set
 * _buttonCode for the action bar button: 0 none, 1 close, 2 finish later, 3 help.
 */
public class TitledWebViewActivity extends TitledMyChartActivity {

    private static final String EXTRA_URL = "epic.mychart.android.library.customactivities.TitledWebViewActivity#url";
    private static final String EXTRA_ALLOWED_HOSTS = "epic.mychart.android.library.customactivities.TitledWebViewActivity#allowedHosts";

    protected static final int BUTTON_NONE = 0;
    protected static final int BUTTON_CLOSE = 1;
    protected static final int BUTTON_FINISH_LATER = 2;
    protected static final int BUTTON_HELP = 3;

    private static final int MENU_ITEM_BUTTON = Menu.FIRST + 100;

    protected WebView _webView;
    protected String _baseUrl;
    protected List<String> _allowedHosts;
    /**
     * URL-encoded form data; when set, the base URL is loaded with a POST of this data.
     */
    protected String _postData;
    protected String _viewTitle;
    protected int _buttonCode = BUTTON_NONE;
    protected boolean _taskDone;
    /**
     * Set once a page has finished loading.
     */
    protected boolean _loadOnce;

    /**
     * Opens the url in this screen; links to other hosts than the allowed ones open outside.
     */
    public static Intent makeIntent(Context context, String url, List<String> allowedHosts) {
        Intent intent = new Intent(context, TitledWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        if (allowedHosts != null) {
            intent.putStringArrayListExtra(EXTRA_ALLOWED_HOSTS, new ArrayList<>(allowedHosts));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            onIntentReceive(getIntent());
        }
    }

    /**
     * Reads what this screen shows from its intent. Subclasses set the title, button and start
     * their page here.
     */
    protected void onIntentReceive(Intent intent) {
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra(EXTRA_URL);
        if (url != null) {
            _baseUrl = url;
            _buttonCode = BUTTON_CLOSE;
            ArrayList<String> hosts = intent.getStringArrayListExtra(EXTRA_ALLOWED_HOSTS);
            if (hosts != null) {
                _allowedHosts = new ArrayList<>(hosts);
            }
        }
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_web_view;
    }

    /**
     * Sets up the web view and loads the base URL, when there is one.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setupBasicLayout() {
        if (!StringUtil.isNullOrEmpty(_viewTitle)) {
            setTitle(_viewTitle);
        }
        if (_webView == null) {
            _webView = findViewById(R.id.WebView_WebView);
            if (_webView == null) {
                return;
            }
            WebSettings settings = _webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setBuiltInZoomControls(false);
            _webView.setWebViewClient(new TitledWebViewClient());
            _webView.setWebChromeClient(new TitledWebChromeClient());
        }
        if (!StringUtil.isNullOrEmpty(_baseUrl)) {
            if (_postData != null) {
                _webView.postUrl(_baseUrl, _postData.getBytes(StandardCharsets.UTF_8));
            } else {
                _webView.loadUrl(_baseUrl);
            }
        }
    }

    //region Page events

    protected void pageStarted(WebView view, String url, Bitmap favicon) {
    }

    protected void pageFinished(WebView view, String url) {
        _loadOnce = true;
        if (StringUtil.isNullOrEmpty(_viewTitle) && !StringUtil.isNullOrEmpty(view.getTitle())) {
            setTitle(view.getTitle());
        }
    }

    protected void progressChanged(WebView view, int progress) {
    }

    protected void receivedError(WebView view, int errorCode, String description, String failingUrl) {
        finishOnServerError();
    }

    protected void receivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    protected void receivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
        finishOnServerError();
    }

    /**
     * Tells the user the page could not be loaded and closes this screen.
     */
    protected void finishOnServerError() {
        Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Decides where a link goes. Returns true when the link was handled here and the web view
     * must not load it.
     */
    protected boolean overrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return true;
        }
        Uri uri = Uri.parse(url);
        if (shouldInterceptUrlLoading(uri)) {
            return true;
        }
        if (url.startsWith(DeepLinkManager.EpicHttpUrlPrefix)) {
            DeepLinkManager.tryLaunchActivityForEpicHttpDeepLink(this, url);
            return true;
        }
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            if (shouldLaunchExternalPage(url)) {
                launchOutside(uri);
                return true;
            }
            return false;
        }
        launchOutside(uri);
        return true;
    }

    /**
     * Lets subclasses take over a link (for example to open a native screen). True means handled.
     */
    protected boolean shouldInterceptUrlLoading(Uri uri) {
        return false;
    }

    /**
     * True when the url's host is not one of the allowed hosts, so it opens outside the app.
     */
    protected boolean shouldLaunchExternalPage(String url) {
        String host = Uri.parse(url).getHost();
        if (StringUtil.isNullOrEmpty(host)) {
            return false;
        }
        if (_allowedHosts == null || _allowedHosts.isEmpty()) {
            if (StringUtil.isNullOrEmpty(_baseUrl)) {
                return false;
            }
            return !host.equalsIgnoreCase(Uri.parse(_baseUrl).getHost());
        }
        String lowerHost = host.toLowerCase(Locale.US);
        for (String allowed : _allowedHosts) {
            if (allowed == null) {
                continue;
            }
            String allowedHost = allowed.toLowerCase(Locale.US);
            if (lowerHost.equals(allowedHost) || lowerHost.endsWith("." + allowedHost)) {
                return false;
            }
        }
        return true;
    }

    private void launchOutside(Uri uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_SHORT).show();
        }
    }

    //endregion

    //region Button and closing

    /**
     * Whether the action bar button for _buttonCode is shown.
     */
    protected boolean isButtonVisible() {
        return true;
    }

    protected void closeWindowNotSave() {
        finish();
    }

    protected void closeWindowAndSave() {
        finish();
    }

    protected void onHelpClicked() {
    }

    protected void setTaskDone(boolean isTaskDone) {
        _taskDone = isTaskDone;
        setResult(_taskDone ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        if (menu.findItem(MENU_ITEM_BUTTON) == null && _buttonCode != BUTTON_NONE && isButtonVisible()) {
            int title;
            switch (_buttonCode) {
                case BUTTON_FINISH_LATER:
                    title = R.string.wp_webview_finish_later;
                    break;
                case BUTTON_HELP:
                    title = R.string.wp_webview_help;
                    break;
                default:
                    title = R.string.wp_generic_close;
                    break;
            }
            MenuItem item = menu.add(Menu.NONE, MENU_ITEM_BUTTON, Menu.NONE, title);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == MENU_ITEM_BUTTON) {
            switch (_buttonCode) {
                case BUTTON_FINISH_LATER:
                    closeWindowAndSave();
                    break;
                case BUTTON_HELP:
                    onHelpClicked();
                    break;
                default:
                    closeWindowNotSave();
                    break;
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        if (_webView != null && _webView.canGoBack()) {
            _webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    //endregion

    //region MyChartActivity data hooks: the page loads itself, so there is no data to keep

    @Override
    protected boolean isDataReady() {
        return true;
    }

    @Override
    protected boolean isDataDisplayed() {
        return true;
    }

    @Override
    protected void displayData() {
    }

    @Override
    protected void doLoad() {
    }

    @Override
    protected void packInstanceState(Bundle outState) {
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object savedInstanceState) {
        return false;
    }

    //endregion

    private class TitledWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return overrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            receivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Only the page itself counts; a missing image or script does not close the screen.
            if (request.isForMainFrame()) {
                receivedHttpError(view, request, errorResponse);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            receivedSslError(view, handler, error);
        }
    }

    private class TitledWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressChanged(view, newProgress);
        }
    }
}
