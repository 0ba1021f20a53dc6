/*
 * Runs the community "manage my accounts" web page. onIntentReceive reads the toast flag, the
 * linked-tab flag and the update context from the intent, then passes fixed query parameters to
 * loadAndLaunchMode. overrideUrlLoading checks each navigation in turn: the jump-token fallback,
 * the async-loading status request when a linkedFhirOrgId arrives, the two-step finish, and
 * opening the page in an external browser. A local broadcast receiver is registered in onCreate
 * and unregistered in onDestroy. When a refresh banner update arrives that is not LOADING, it
 * reloads the Manage or UpdateData page. workflowCompleteAndClose sets _isInEpicOwnedWebview, and
 * only after that can shouldFinishPage return true.
 */
package epic.mychart.android.library.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * An Activity that lets users connect their community account to community organizations (Orgs) through the use of a webpage
 */
public class WebCommunityManageMyAccountsActivity extends JavaScriptWebViewActivity {
    private static final String COMMUNITY_MANAGE_MY_ACCOUNTS_KEY = "communitymanage";
    private static final String EXTRA_SHOW_TOAST_WHEN_CLOSE = "showToastWhenClose";
    private static final String EXTRA_ORGANIZATION_LINK = "linkOrg";
    /**
     * The three parameter names below are also used by the broadcast receiver when it rebuilds the
     * Manage page URL.
     */
    private static final String SHOW_CACHED_DATA_PARAMETER = "showDXROrgInMO";
    private static final String ACCOUNT_LINKING_PARAMETER = "tab";
    /**
     * Extra key that carries the CommunityUpdateContext value string set by makeIntentForLinking.
     */
    private static final String COMMUNITY_UPDATE_CONTEXT_URL = "communityUpdateContextURL";
    private static final String SHOW_LINK_IN_BROWSER_PARAMETER = "canLaunchLinkInBrowser";

    /**
     * Stays false until workflowCompleteAndClose runs; while false, shouldFinishPage returns
     * false.
     */
    private boolean _isInEpicOwnedWebview = false;
    private boolean _showToastWhenClose = false;
    /**
     * Protected so subclasses can set it. It falls back to MANAGEMYACCOUNT when the extra is
     * absent, and it feeds the deep link built in overrideUrlLoading.
     */
    protected String _updateContext = "";

    @Override
    protected void onIntentReceive(Intent intent) {
        // The help button is set only when the new connection alert feature is unavailable;
        // otherwise _buttonCode keeps its existing value.
        if (!Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.NewCommunityConnectionAlert)) {
            _buttonCode = BUTTON_HELP;
        }
        _showToastWhenClose = intent.getBooleanExtra(EXTRA_SHOW_TOAST_WHEN_CLOSE, false);
        _viewTitle = getString(R.string.wp_community_link_my_accounts_title);
        _loader = findViewById(R.id.Loading_Container);

        // If true, navigate directly to the linked accounts tab
        boolean connectMoreAccounts = intent.getBooleanExtra(EXTRA_ORGANIZATION_LINK, false);
        // Intents from either makeIntent overload carry no such extra, so they take the
        // MANAGEMYACCOUNT fallback below.
        _updateContext = intent.getStringExtra(COMMUNITY_UPDATE_CONTEXT_URL);
        if(_updateContext == null) {
            _updateContext = IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT.getValue();
        }

        // For example, an intent from makeIntentForLinking yields showDXROrgInMO=1,
        // canLaunchLinkInBrowser=1 and tab=linked, while a plain intent yields only the first two.
        List<Parameter> mIntentExtraParams = new ArrayList<>();

        mIntentExtraParams.add(new Parameter(SHOW_CACHED_DATA_PARAMETER, "1"));
        mIntentExtraParams.add(new Parameter(SHOW_LINK_IN_BROWSER_PARAMETER, "1"));
        if (connectMoreAccounts) {
            mIntentExtraParams.add(new Parameter(ACCOUNT_LINKING_PARAMETER, "linked"));
        }

        loadAndLaunchMode(
                COMMUNITY_MANAGE_MY_ACCOUNTS_KEY,
                mIntentExtraParams,
                true,
                getWebViewPatientIndex()
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("epic.mychart.android.library.utilities.COMMUNITY_REFRESH_BANNER_NEED_UPDATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(_broadcastReceiver, filter);
    }

    @Override
    protected int getWebViewPatientIndex() {
        // The chain short-circuits at the first null. An organization with HOME_PAGE uses the base
        // index; otherwise NPP sessions get -1 and others get 0.
        return ContextProvider.get().getContext() != null
                && ContextProvider.get().getContext().getOrganization() != null
                && ContextProvider.get().getContext().getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)
                ? super.getWebViewPatientIndex()
                : (Session.isNPP() ? -1 : 0);
    }

    @Override
    protected boolean hasProfileImage() {
        // Uses the same condition as getWebViewPatientIndex, so the profile image appears only for
        // organizations with HOME_PAGE.
        return ContextProvider.get().getContext() != null
                && ContextProvider.get().getContext().getOrganization() != null
                && ContextProvider.get().getContext().getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE);
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(_viewTitle);
    }

    @Override
    protected void onHelpClicked() {
        startActivity(CommunityOnboardingActivity.makeIntent(this, R.string.wp_community_onboarding_title_generic, 0));
    }

    @Override
    protected void checkTaskStatus(String url) {
        super.checkTaskStatus(url);
        // Marks the task done after every status check, whatever the URL.
        setTaskDone(true);
    }

    @Override
    protected boolean shouldLaunchExternalPage(String url) {
        return false;
    }

    /**
     * Creates a WebCommunityManageMyAccountsActivity intent
     *
     * @param context The current context
     * @return The intent to WebCommunityManageMyAccountsActivity
     */
    public static Intent makeIntent(final Context context) {
        return new Intent(context, WebCommunityManageMyAccountsActivity.class);
    }

    /**
     * Creates a Community Manage My Accounts Activity Intent with specific context
     *
     * @param context The current context.
     * @param communityUpdateContext Defines the app behavior, which could affect how the response to the async loading task.
     * @return An intent required to launch the Community Manage My Accounts Activity
     */
    public static Intent makeIntentForLinking(final Context context, IH2GManageMyAccountComponentAPI.CommunityUpdateContext communityUpdateContext) {
        Intent intent = new Intent(context, WebCommunityManageMyAccountsActivity.class);
        // The toast extra is not set, so a linking launch reads _showToastWhenClose as false.
        intent.putExtra(EXTRA_ORGANIZATION_LINK, true);
        intent.putExtra(COMMUNITY_UPDATE_CONTEXT_URL, communityUpdateContext.getValue());
        return intent;
    }

    /*
     * Creates a Community Manage My Accounts Activity Intent, enabling a toast to be displayed on close
     */
    public static Intent makeIntent(Context context, boolean showToastWhenClose) {
        Intent intent = makeIntent(context);
        intent.putExtra(EXTRA_SHOW_TOAST_WHEN_CLOSE, showToastWhenClose);
        return intent;
    }

    @Override
    protected void workflowCompleteAndClose(Uri uri) {
        // super.workflowCompleteAndClose is not called here; the connection update and the alert
        // dismissal happen before the web view closes.
        CommunityUtil.communityConnectionUpdated(this);

        // Manually dismiss the onboarding alert
        CommunityUtil.dismissOnboardingAlert(this);

        closeWebView();

        // Set after closeWebView; from then on shouldFinishPage can pass and a following
        // navigation finishes the activity.
        _isInEpicOwnedWebview = true;

        if (_showToastWhenClose) {
            Toast.makeText(this, getString(R.string.wp_community_onboarding_go_to_link_my_accounts), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected boolean overrideUrlLoading(WebView view, String url) {
        // A URL taken by the jump-token fallback returns true, so the WebView does not load it and
        // none of the later checks run.
        if (handleFallbackToJumpToken(url)) {
            return true;
        }

        Uri uri = Uri.parse(url);

        // With async loading available, a non-blank linkedFhirOrgId records an updating status.
        // That status holds a deep link built from the update context, the WPR id and the server
        // org id. The method then starts the status request and sets the checking-status marker.
        if (Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.H2GPP_ASYN_LOADING)) {
            String linkedFhirOrgId = uri.getQueryParameter("linkedFhirOrgId");
            if(!StringUtils.isNullOrWhiteSpace(linkedFhirOrgId)) {
                String appDeepLinkUrl = CommunityUtil.constructAsynLoadingDeepLinkURL(_updateContext, Session.getWprId(), Session.getServer().getOrgId());
                CommunityUtil.setUpdatingStatus(this, true, linkedFhirOrgId, appDeepLinkUrl);
                CommunityService.launchCommunityLoadingStatusRequest(this);
                CommunityService.getInstance().setFeatureIsCurrentlyCheckingStatus("-1");
            }
        }

        // Same two-step finish as before: a navigation after the final page calls finish();
        // otherwise the page is checked for finality and task status.
        _loadOnce = true;
        if(_shouldFinish) {
            finish();
        } else {
            _shouldFinish = shouldFinishPage(url);
            checkTaskStatus(url);
        }

        // Runs even after finish(). For example, a URL ending in ?launchInBrowser=1 opens
        // externally and returns true, so the WebView skips it. A value such as "true" loads in
        // place.
        String launchInBrowser = uri.getQueryParameter("launchInBrowser");
        if(!StringUtils.isNullOrWhiteSpace(launchInBrowser) && "1".equals(launchInBrowser)) {
            WebUtil.launchBrowser(this, url);
            return true;
        }

        // False lets the WebView load the URL normally.
        return false;
    }

    @Override
    protected boolean shouldFinishPage(String url) {
        return _isInEpicOwnedWebview && super.shouldFinishPage(url);
    }

    @Override
    protected boolean isValidPage(String url) {
        return CommunityUtil.OAuthUrlChecker(url);
    }

    @Override
    protected void receivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.wp_community_untrusted_ssl_certificate_title)
                .setMessage(R.string.wp_community_untrusted_ssl_certificate_body_text)
                .setPositiveButton(R.string.wp_generic_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        handler.cancel();
                    }
                }).create();
        alertDialog.show();
    }

    private final BroadcastReceiver _broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or action becomes "", because a switch on a null String throws
            // NullPointerException.
            String action = (intent != null && intent.getAction() != null) ? intent.getAction() : "";
            switch (action) {
                case "epic.mychart.android.library.utilities.COMMUNITY_REFRESH_BANNER_NEED_UPDATE":
                    // Updates whose status is LOADING are ignored; only other statuses reload the
                    // page.
                    if (intent.getSerializableExtra("epic.mychart.android.library.utilities.COMMUNITY_NOTIFICATION_REFRESH_BANNER_UPDATE_KEY") == CommunityDataSourceRefreshView.CommunityDataRefreshStatus.LOADING) {
                        return;
                    }

                    Uri currentUri = Uri.parse(_webView.getUrl());
                    // The Manage page is reloaded only when its URL has no query. For example,
                    // …/Community/Manage becomes
                    // …/Community/Manage?showDXROrgInMO=1&tab=linked&canLaunchLinkInBrowser=1, and
                    // because that URL now has a query it is not rebuilt again.
                    if (_webView.getUrl().contains("/Community/Manage") && currentUri.getQuery() == null) {
                        _webView.loadUrl(_webView.getUrl() + "?" + SHOW_CACHED_DATA_PARAMETER + "=1&" + ACCOUNT_LINKING_PARAMETER + "=linked&" + SHOW_LINK_IN_BROWSER_PARAMETER + "=1");
                    } else if (_webView.getUrl().contains("/Community/UpdateData") && currentUri.getQuery() == null) {
                        // An UpdateData page without a query is reloaded unchanged; pages that
                        // have a query are left alone.
                        _webView.reload();
                    }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no broadcast reaches the activity while it is
        // being torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(_broadcastReceiver);
        super.onDestroy();
    }
}
