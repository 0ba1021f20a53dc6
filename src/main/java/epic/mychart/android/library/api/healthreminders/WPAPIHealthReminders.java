package epic.mychart.android.library.api.healthreminders;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * Contains Android-level API for Health Reminders list.
 */
@Deprecated
public final class WPAPIHealthReminders
{
    /**
     * Static-only API; the private constructor blocks instantiation.
     */
    private WPAPIHealthReminders(){}

    /**
     * Gets the result of a current access check for Health Reminders list.
     * @return WPAccessResult value indicating whether Health Reminders list is accessible or the reason why it is not.
     */
    public static WPAccessResult accessResultForHealthReminders() {
        WPAccessResult result;

        // Checks run in order and the first failure wins, so a logged-out user gets
        // NOT_AUTHENTICATED even if server support or security is also missing.
        if (!GenericUtil.isLoggedIn()) {
            // BaseFeatureType.HEALTH_REMINDERS_LIST is not supported for public sessions
            result = WPAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.HEALTH_REMINDERS_LIST.isServerSupported()) {
            result = WPAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.HEALTH_REMINDERS_LIST.isSecurityEnabled()) {
            result = WPAccessResult.MISSING_SECURITY;
        } else if (Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.TODO)) {
            result = WPAccessResult.FEATURE_DEPRECATED;
        } else {
            result = WPAccessResult.ACCESS_ALLOWED;
        }

        return result;
    }

    /**
     * Gets the Intent to show the Health Reminders page.
     * @param context The context to use.
     * @return Intent to start the Health Reminders activity, or null if it is not accessible.
     */
    public static Intent makeHealthRemindersIntent(Context context)
    {
        // FEATURE_DEPRECATED still yields an Intent, so the page opens in both cases. The access
        // check can run twice per call.
        if (accessResultForHealthReminders() == WPAccessResult.ACCESS_ALLOWED || accessResultForHealthReminders() == WPAccessResult.FEATURE_DEPRECATED)
        {
            return new Intent(context, BaseFeatureType.HEALTH_REMINDERS_LIST.getActivityClass());
        }

        return null;
    }
}
