/*
 * Routes WebView navigation for the external-content screen and reports page progress and failures
 * to a Client callback. Every URL change goes through shouldOverrideUrlLoading, which sorts the
 * URI into a Destination. Only an allowed web page is left for the WebView to load. Other
 * destinations are stopped and handed to the Client to open elsewhere. Page start arms a 20-second
 * timeout timer and page finish cancels it, so a page that never finishes is reported as a loading
 * error.
 */
package com.brivitra.patientengagement.education.externalweb;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivitra.patientengagement.core.utilities.WebUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class ExternalWebViewClient extends WebViewClient {
    /**
     * Timeout in milliseconds as used by Timer.schedule, so 20000 means 20 seconds before
     * onLoadingError fires.
     */
    private static final long PAGE_TIMEOUT = 20000;

    /**
     * Outcome of classifying a URI; shouldOverrideUrlLoading maps each value to one Client action.
     */
    enum Destination {
        AllowedWebsite,
        DisallowedWebsite,
        AllowedPdf,
        DisallowedPdf,
        ExternalApp,
        Error

    }

    interface Client {
        void onPageFinished(String url);
        void onPageStarted(String url);
        void onLoadingError();
        void launchInExternalBrowser(Uri uri);
        void launchInExternalApp(Uri uri);
        void launchAllowedPdf(Uri uri);
    }

    private final Client _client;
    private final List<String> _allowedHosts = new ArrayList<>();
    /**
     * Only one timeout countdown exists at a time; each page start replaces it.
     */
    private Timer _timeoutTimer;

    ExternalWebViewClient(Client client, Collection<String> allowedHosts) {
        _client = client;
        _allowedHosts.addAll(allowedHosts);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Both overloads funnel into the private Uri-based method so the routing rules stay in one
        // place.
        return shouldOverrideUrlLoading(view, Uri.parse(url));
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl());
    }
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        // Cancelling the previous timer means a redirect or new page restarts the full 20 seconds
        // instead of leaving an older countdown running.
        if (_timeoutTimer != null) {
            _timeoutTimer.cancel();
        }
        _timeoutTimer = new Timer();
        _timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not the UI thread.
                _client.onLoadingError();
            }
        }, PAGE_TIMEOUT);
        _client.onPageStarted(url);
    }
    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (_timeoutTimer != null) {
            _timeoutTimer.cancel();
        }
        _client.onPageFinished(url);
    }
    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        // Errors from images, scripts and other subresources are ignored; only a failed main
        // document counts as a loading error.
        if (request.isForMainFrame()) {
            _client.onLoadingError();
        }
    }

    private boolean shouldOverrideUrlLoading(WebView webView, Uri uri) {
        // Returning true tells the WebView not to load the URL itself.
        boolean shouldOverrideUrlLoading = true;
        Destination destination = whereIsThisTakingMe(uri);
        switch (destination) {
            case AllowedPdf:
                _client.launchAllowedPdf(uri);
                break;
            case DisallowedPdf: // Fall through
            case ExternalApp:
                _client.launchInExternalApp(uri);
                break;
            case DisallowedWebsite:
                _client.launchInExternalBrowser(uri);
                break;
            case Error:
                _client.onLoadingError();
                break;
            default:
                // Don't override if we're navigating to an allowed web page for which the WebView will display correctly
                shouldOverrideUrlLoading = false;
                break;
        }
        if (shouldOverrideUrlLoading) {
            // stop loading no matter what if it's an override
            webView.stopLoading();
        }
        return shouldOverrideUrlLoading;
    }

    private Destination whereIsThisTakingMe(Uri uri) {
        String scheme = uri.getScheme();
        // Any non-web scheme, for example mailto or tel, goes to an external app before any host
        // check runs.
        if(!"http".equalsIgnoreCase(scheme)&&!"https".equalsIgnoreCase(scheme)){
            return Destination.ExternalApp;
        }
        String url = uri.toString();
        // Checked before the host list, so a .txt URL goes to the external browser even when its
        // host is allowed.
        if(url.toLowerCase().endsWith(".txt")){
            return Destination.DisallowedWebsite;
        }
        if (isHostInAllowedList(uri)) {
            // Case is ignored, so a URL on an allowed host ending in Guide.PDF lowercases to
            // guide.pdf and becomes AllowedPdf.
            if (isPdf(uri)) {
                return Destination.AllowedPdf;
            }
            return Destination.AllowedWebsite;
        } else {
            return Destination.DisallowedWebsite;
        }
    }

    private boolean isPdf(Uri uri) {
        return uri.toString()
                .toLowerCase()
                .endsWith(".pdf");
    }

    private boolean isHostInAllowedList(Uri url) {
        // The host counts as allowed only when WebUtil reports that the application should not
        // handle it against the allowed-host list.
        return !WebUtil.applicationShouldHandleUrlWithAllowedHosts(url.getHost(), _allowedHosts);
    }
}
