package epic.mychart.android.library.api.letters;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * Static-only API. Both the access check and the Intent use BaseFeatureType.LETTERS.
 */
public class WPAPILetters
{
    private WPAPILetters(){}

    /**
     * Check access for Letters functionality
     * @return WPAccessResult of Letters
     */
    public static WPAccessResult accessResultForLetters()
    {
        WPAccessResult result;

        // The first failing check decides the result, in the order login, server support,
        // security.
        if (!GenericUtil.isLoggedIn()) {
            result = WPAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.LETTERS.isServerSupported()) {
            result = WPAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.LETTERS.isSecurityEnabled()) {
            result = WPAccessResult.MISSING_SECURITY;
        } else {
            result = WPAccessResult.ACCESS_ALLOWED;
        }

        return result;
    }

    /**
     * Gets the Intent to show the Letters page.
     * @param context The context to use.
     * @return Intent to start the Letters activity, or null if it is not accessible.
     */
    public static Intent makeLettersIntent(Context context)
    {
        // Null unless access is ACCESS_ALLOWED.
        if (accessResultForLetters() == WPAccessResult.ACCESS_ALLOWED)
        {
            return new Intent(context, BaseFeatureType.LETTERS.getActivityClass());
        }

        return null;
    }
}
