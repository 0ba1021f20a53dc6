/*
 * Opens CommonWebActivity on a survey page of the local server and drives its WebViewClient
 * directly. A link ending in an upper-case .PDF must be taken over and sent to an ACTION_VIEW
 * activity. A plain link must load in the same WebView, and a page start at the survey's
 * "complete" URL must finish the activity.
 */
package com.bradenex.mybswhealth.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradenex.mybswhealth.AppShellTestCase;
import com.bradenex.mybswhealth.R;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

/** The app's web screen: PDFs open in a viewer, other links stay in it, and a "/complete" page closes it. */
public class CommonWebActivityTest extends AppShellTestCase {

    /**
     * Every request method returns a fixed value, so only the URL changes between the test's
     * calls.
     */
    private static WebResourceRequest link(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void pdfLinksOpenInAViewerOtherLinksStayAndTheCompletePageCloses() throws Exception {
        startApp();
        String page = server.baseUrl() + "/survey/";
        CommonWebActivity activity = open(new Intent(app(), CommonWebActivity.class)
                .putExtra("urlToNavigate", page).putExtra("screenTitle", "Survey"));
        WebView web = activity.findViewById(R.id.common_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Returning true means the client handled the URL itself instead of letting the WebView
        // load it; the upper-case extension also requires the match to ignore case.
        assertTrue(client.shouldOverrideUrlLoading(web, link(server.baseUrl() + "/docs/Letter.PDF")));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(server.baseUrl() + "/docs/Letter.PDF", viewer.getDataString());

        // The return value isn't checked here; the test only checks that the WebView loaded the
        // link.
        client.shouldOverrideUrlLoading(web, link(page + "next"));
        assertEquals(page + "next", shadowOf(web).getLastLoadedUrl());

        // The URL is the survey page plus "complete", for example baseUrl + "/survey/complete"; no
        // favicon is passed.
        client.onPageStarted(web, page + "complete", null);
        assertTrue(activity.isFinishing());
    }
}
