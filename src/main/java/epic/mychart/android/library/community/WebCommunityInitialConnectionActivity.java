/*
 * Runs the first connection of a community account to organizations in a web page, as a
 * JavaScriptWebViewActivity subclass. onIntentReceive sets the button, a blank title and the
 * loader, then calls loadAndLaunchMode with the "communityinitial" key. Each navigation goes
 * through overrideUrlLoading. That method finishes the activity if an earlier page was judged
 * final; otherwise it records whether this page is final and checks the task status.
 * shouldFinishPage stays false until workflowCompleteAndClose sets _isInEpicOwnedWebview, so
 * finishing can only follow a completed workflow. SSL errors show a dialog whose Close button
 * cancels the load.
 */
package epic.mychart.android.library.community;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * An Activity that lets users connect their community account to community organizations (Orgs) through the use of a webpage
 */
public class WebCommunityInitialConnectionActivity extends JavaScriptWebViewActivity {
    /**
     * Mode key handed to loadAndLaunchMode to choose which web workflow is opened.
     */
    private static final String COMMUNITY_INITIAL_CONNECTION_KEY = "communityinitial";
    /**
     * Stays false until workflowCompleteAndClose runs, and while false shouldFinishPage always
     * returns false.
     */
    private boolean _isInEpicOwnedWebview = false;

    @Override
    protected void onIntentReceive(Intent intent) {
        _buttonCode = BUTTON_NONE;
        _viewTitle = " "; // We don't want the word mychart here, it will change with the org. So we are leaving this
        // blank but empty so we don't have a placeholder text
        _loader = findViewById(R.id.Loading_Container);
        // No extra parameters are sent, unlike the manage-accounts flow.
        loadAndLaunchMode(COMMUNITY_INITIAL_CONNECTION_KEY, null, true, getWebViewPatientIndex());
    }

    @Override
    protected int getWebViewPatientIndex() {
        // NPP sessions get -1; every other session gets the current patient index.
        return Session.isNPP() ? -1 : Session.getPatientIndex();
    }

    @Override
    protected boolean hasProfileImage() {
        return false;
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(_viewTitle);
    }

    @Override
    protected boolean shouldLaunchExternalPage(String url) {
        return false;
    }

    @Override
    protected void workflowCompleteAndClose(Uri uri) {
        super.workflowCompleteAndClose(uri);
        //show next step instructions

        String nextStepString = uri.getQueryParameter("nextstep");
        // Only the exact string "true" opens onboarding; a missing parameter, "True" or "1" shows
        // the toast. The null check runs first so equals is never called on null.
        if (!StringUtil.isNullOrEmpty(nextStepString) && nextStepString.equals("true")) {
            Intent intent = CommunityOnboardingActivity.makeIntent(this, R.string.wp_community_onboarding_title_connection_update, R.string.wp_community_onboarding_go_to_link_my_accounts);
            // The onboarding alert is dismissed before the onboarding activity starts.
            CommunityUtil.dismissOnboardingAlert(this);
            startActivity(intent);
        } else {
            // Show Toast Instead
            Toast.makeText(this, getString(R.string.wp_community_onboarding_go_to_link_my_accounts), Toast.LENGTH_LONG).show();
        }

        CommunityUtil.communityConnectionUpdated(this);
        closeWebView();
        // Set only after the web view is closed, so later navigations can make shouldFinishPage
        // true.
        _isInEpicOwnedWebview = true;
    }

    /**
     * Creates a WebCommunityInitialConnectionActivity intent
     *
     * @param context The current context
     * @return The intent to WebCommunityInitialConnectionActivity
     */
    public static Intent makeIntent(final Context context) {
        return new Intent(context, WebCommunityInitialConnectionActivity.class);
    }

    @Override
    protected boolean overrideUrlLoading(WebView view, String url) {
        // Finishing takes two steps: one navigation sets _shouldFinish, and the next one calls
        // finish(). Returning false lets the WebView load the URL itself.
        _loadOnce = true;
        if(_shouldFinish) {
            finish();
        } else {
            _shouldFinish = shouldFinishPage(url);
            checkTaskStatus(url);
        }
        return false;
    }

    @Override
    protected boolean shouldFinishPage(String url) {
        // Both conditions must hold, so the base check is ignored until the workflow has
        // completed.
        return _isInEpicOwnedWebview && super.shouldFinishPage(url);
    }

    @Override
    protected boolean isValidPage(String url) {
        // Page validity is decided entirely by CommunityUtil.OAuthUrlChecker.
        return CommunityUtil.OAuthUrlChecker(url);
    }

    @Override
    protected void receivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // The dialog offers only Close, which cancels the request; this path never calls proceed
        // on the handler.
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
}
