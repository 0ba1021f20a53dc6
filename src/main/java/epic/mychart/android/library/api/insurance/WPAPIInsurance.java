package epic.mychart.android.library.api.insurance;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * Contains Android-level API for Insurance.
 */
public final class WPAPIInsurance
{
    private WPAPIInsurance(){}

    /**
     * Access for Insurance is checked against INSURANCE_LEGACY in the order login, server support,
     * security. The first failing check is returned.
     */
    public static WPAccessResult accessResultForInsurance() {
        WPAccessResult result;

        if (!GenericUtil.isLoggedIn()) {
            result = WPAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.INSURANCE_LEGACY.isServerSupported()) {
            result = WPAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.INSURANCE_LEGACY.isSecurityEnabled()) {
            result = WPAccessResult.MISSING_SECURITY;
        } else {
            result = WPAccessResult.ACCESS_ALLOWED;
        }

        return result;
    }

    /**
     * Gets the Intent to show the Insurance page.
     * @param context The context to use.
     * @return Intent to start the Insurance activity, or null if it is not accessible.
     */
    public static Intent makeInsuranceIntent(Context context)
    {
        // Anything but ACCESS_ALLOWED yields null, so callers must handle a null Intent.
        if (accessResultForInsurance() == WPAccessResult.ACCESS_ALLOWED)
        {
            return new Intent(context, BaseFeatureType.INSURANCE_LEGACY.getActivityClass());
        }

        return null;
    }
}
