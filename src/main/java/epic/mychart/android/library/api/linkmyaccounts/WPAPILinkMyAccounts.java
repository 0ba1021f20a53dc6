package epic.mychart.android.library.api.linkmyaccounts;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;

public class WPAPILinkMyAccounts
{
    /**
     * Private constructor, so this class will be never instantiated.
     */
    private WPAPILinkMyAccounts(){}

    /**
     * Gets the accessResult for Link My Accounts
     * @return Access result for Link My Accounts
     */
    public static WPAccessResult accessResultForLinkMyAccounts()
    {
        WPAccessResult result;

        // Checked in order; a login failure takes precedence over the server and feature checks.
        if(!GenericUtil.isLoggedIn()) {
            result = WPAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.COMMUNITY_MANAGE.isServerSupported()) {
            result = WPAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.COMMUNITY_MANAGE.isFeatureEnabled()) {
            result = WPAccessResult.MISSING_SECURITY;
        } else {
            result = WPAccessResult.ACCESS_ALLOWED;
        }
        return result;
    }

    /**
     * Gets the Intent to show the manage my accounts page.
     * @param context The context to use.
     * @return Intent to start WebCommunityManageMyAccountsActivity.
     */
    public static Intent makeLinkMyAccountIntent(Context context)
    {
        // Returns null when access is not allowed, in addition to the activity Intent described
        // above.
        if (accessResultForLinkMyAccounts() == WPAccessResult.ACCESS_ALLOWED)
        {
            return WebCommunityManageMyAccountsActivity.makeIntent(context);
        }

        return null;
    }
}
