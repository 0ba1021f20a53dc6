/*
 * Shows inline HTML and handles every link tap itself instead of navigating in place. The
 * WebViewClient sends epichttp deep links to DeepLinkManager, and opens the browser when links are
 * set to open externally. Otherwise it checks the server's allowed hosts and chooses between an
 * in-app TitledWebViewActivity and a confirmation dialog before launching the browser. loadData
 * rewrites the HTML for text direction and encoding first, and one console message from the page
 * signals the loading listener.
 */
package epic.mychart.android.library.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.utilities.HtmlUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.custominterfaces.ILoadingListener;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;

public class InlineWebView extends WebView {
    /**
     * Only the constructors that take a listener set this field. Otherwise it stays null unless
     * assigned directly, and the finished-loading signal is then dropped.
     */
    public ILoadingListener _loadingListener;
    /**
     * Defaults to false, so links go through the allowed-hosts check unless the four-argument
     * constructor turns this on.
     */
    private boolean _openLinksExternally;

    public InlineWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initInlineWebView();
    }

    public InlineWebView(Context context) {
        super(context);
        initInlineWebView();
    }

    public InlineWebView(Context context, ILoadingListener loadingListener) {
        super(context);
        _loadingListener = loadingListener;
        initInlineWebView();
    }

    public InlineWebView(Context context, ILoadingListener loadingListener, boolean openLinksExternally) {
        super(context);
        _loadingListener = loadingListener;
        _openLinksExternally = openLinksExternally;
        initInlineWebView();
    }


    public InlineWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInlineWebView();
    }

    private void initInlineWebView() {
        // The locale is applied to the resources before any page is rendered.
        LocaleUtil.setAll(getResources());
        getSettings().setJavaScriptEnabled(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // For a null URL no branch runs and the method still returns true, so nothing
                // loads.
                if (url == null) {
                    // a null url is never loaded in this view
                } else if(url.startsWith("epichttp://")) {
                    DeepLinkManager.tryLaunchActivityForEpicHttpDeepLink(getContext(), url);
                } else if(_openLinksExternally) {
                    Context context = getContext();
                    // Launching the browser needs an Activity; with any other Context the tap is
                    // ignored.
                    if(context instanceof Activity) {
                        WebUtil.launchBrowser((Activity)context, url);
                    }
                } else {
                    // Stays null when there is no session server, and that null is passed on to
                    // both the host check and the new activity.
                    ArrayList<String> allowedHosts = null;
                    WebServer server = Session.getServer();
                    if (server != null) {
                        allowedHosts = server.getOrganizationAllowedHosts();
                    }

                    // When the host check returns false, the link opens in TitledWebViewActivity
                    // with the same allowed hosts.
                    if (!WebUtil.applicationShouldHandleUrlWithAllowedHosts(url, allowedHosts)) {
                        Intent intent = TitledWebViewActivity.makeIntent(getContext(), url, allowedHosts);
                        getContext().startActivity(intent);
                    } else if (url.startsWith("http://") || url.startsWith("https://")) {
                        // @formatter:off
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        // The dialog appears only for http or https URLs that pass the host check;
                        // any other scheme is ignored. The message is formatted with the URL and
                        // the app name.
                        builder.setMessage(getContext()
                                .getString(R.string.wp_web_gotobrowser, url, getContext().getResources()
                                        .getString(R.string.app_name)))
                                .setPositiveButton(R.string.wp_web_yes, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The browser opens only after the user confirms, and
                                        // again only from an Activity context.
                                        dialog.dismiss();
                                        Context context = getContext();
                                        if(context instanceof Activity) {
                                            WebUtil.launchBrowser((Activity)context, url);
                                        }
                                    }
                                })
                                .setNegativeButton(R.string.wp_web_no, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {}
                                });
                        builder.setTitle("");
                                    AlertDialog alert = builder.create();
                        // @formatter:on
                        // Showing can fail if the window token is no longer valid
                        try {
                            alert.show();
                        } catch (WindowManager.BadTokenException e) {
                            alert.cancel();
                        }
                    }
                }
                // Returning true for every URL tells the WebView never to navigate on its own, so
                // all link handling stays in this method.
                return true;
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                // Only the exact text imagesFinishedLoadingMessage counts. Returning true consumes
                // that message, and returning false leaves every other message to default console
                // handling.
                if (cmsg.message().equals("imagesFinishedLoadingMessage")) {
                    if (_loadingListener != null) {
                        _loadingListener.finishedLoading();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void loadData(String html, String mediaType, String encoding) {
        // The right-to-left flag comes from a boolean resource, so it follows the resource
        // configuration in use.
        boolean isRTL = getContext().getResources().getBoolean(R.bool.wp_is_right_to_left);
        // The HTML is first prepared for inline display using that flag and then passed through
        // safeEncode. Only then does the base WebView receive it, with the caller's media type and
        // encoding.
        super.loadData(WebUtil.safeEncode(HtmlUtil.prepareHtmlForInlineWebView(getContext(), html, isRTL)), mediaType, encoding);
    }
}
