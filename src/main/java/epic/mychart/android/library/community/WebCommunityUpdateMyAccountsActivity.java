package epic.mychart.android.library.community;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.CommunityUtil;

/**
 * An Activity that lets users update their community account connections through the use of a webpage
 */
@SuppressWarnings("WeakerAccess")
public class WebCommunityUpdateMyAccountsActivity extends WebCommunityManageMyAccountsActivity {
    /**
     * Mode key for the refresh page, used in place of the parent's manage key.
     */
    private static final String COMMUNITY_UPDATE_MY_ACCOUNT_KEY = "communityrefresh";
    /**
     * Must equal the parent's extra key string, which is private there.
     */
    private static final String COMMUNITY_UPDATE_CONTEXT_URL = "communityUpdateContextURL";

    /**
     * Creates a standard Community Update My Accounts Activity Intent
     *
     * @param context The current context.
     * @param updateContext Defines the app behavior, which could affect how the response to the async loading task.
     * @return An intent required to launch the Community Update My Accounts Activity
     */
    public static Intent makeIntent(final Context context, IH2GManageMyAccountComponentAPI.CommunityUpdateContext updateContext) {
        Intent intent = new Intent(context, WebCommunityUpdateMyAccountsActivity.class);
        intent.putExtra(COMMUNITY_UPDATE_CONTEXT_URL, updateContext.getValue());
        return intent;
    }

    @Override
    protected void onIntentReceive(Intent intent) {
        // Replaces the parent's handling entirely without calling super, so the toast flag stays
        // false and the linking extra is ignored.
        _buttonCode = BUTTON_CLOSE;
        _loader = findViewById(R.id.Loading_Container);
        _viewTitle = getString(R.string.wp_community_update_my_account_title);
        _updateContext = intent.getStringExtra(COMMUNITY_UPDATE_CONTEXT_URL);
        if(_updateContext == null) {
            _updateContext = IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT.getValue();
        }

        // Passing null sends none of the parent's query parameters.
        loadAndLaunchMode(
                COMMUNITY_UPDATE_MY_ACCOUNT_KEY,
                null,
                true,
                getWebViewPatientIndex()
        );
    }

    @Override
    protected void setupBasicLayout() {
        setTitle(_viewTitle);
    }

    @Override
    protected void closeWebView() {
        super.closeWebView();

        // Notifies on every close. This includes the parent's workflowCompleteAndClose path, which
        // has already notified once.
        CommunityUtil.communityConnectionUpdated(this);
    }
}
