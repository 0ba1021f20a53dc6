/*
 * Shows appointment instructions as HTML in a WebView that the container creates on first bind and
 * adds to itself. Each bind first checks whether the layout direction is right-to-left. It then
 * passes the HTML and that flag to HtmlUtil, runs the result through WebUtil.safeEncode, and loads
 * it. The WebView's client claims every URL load, so tapping a link inside the instructions does
 * not navigate the WebView.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.views;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.utilities.HtmlUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;

/**
 * An appointment instructions view container that displays appointment instructions with HTML formatting.
 */

public class AppointmentInstructionsHTMLView extends LinearLayout{
    WebView _webView;
    EncounterContext _context;

    public AppointmentInstructionsHTMLView(Context context){
        super(context);
    }

    /**
     * Binds the views in this container to an HTML String.
     * @param htmlString The HTML String to display
     * @param context The EncounterContext for this appointment
     */
    public void bindToHTML(String htmlString, EncounterContext context){
        _context = context;

        // The WebView is built once per instance, and later binds reuse it and replace its
        // content.
        if(_webView == null){
            buildWebView();
        }

        // This is false when resources are unavailable, so the HTML is then prepared for
        // left-to-right layout.
        boolean isDirectionRtl = getResources() != null &&
                getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        String html = HtmlUtil.prepareHtmlForInlineWebView(getContext(), htmlString, isDirectionRtl);
        // The content is loaded with a text/html MIME type and no encoding argument.
        _webView.loadData(WebUtil.safeEncode(html), "text/html", null);
    }

    private void buildWebView(){
        WebView webView = new WebView(getContext());

        addView(webView);
        _webView = webView;

        // The WebView fills the width and wraps its height, so the container grows with the
        // instructions.
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(false);
        // Returning true marks each URL load as handled, which stops tapped links from loading in
        // the WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
    }
}
