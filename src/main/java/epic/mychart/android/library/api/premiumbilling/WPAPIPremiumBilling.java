package epic.mychart.android.library.api.premiumbilling;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * WPAPIPremiumBilling allows creating the Intent necessary to start the Premium Billing Activity
 */

public class WPAPIPremiumBilling {

    // Do not allow constructing instance
    private WPAPIPremiumBilling() {}

    /**
     * Returns the WPAccessResult for the Premium Billing feature for the given user.
     * @return WPAccessResult specifying the ability to view Premium Billing
     */
    public static WPAccessResult accessResultForPremiumBilling() {
        // Checks run in a fixed order and the first failure is returned. A logged-out user
        // therefore gets NOT_AUTHENTICATED even if the server also lacks the feature.
        if (!GenericUtil.isLoggedIn()) {
            return WPAccessResult.NOT_AUTHENTICATED;
        }
        if (!BaseFeatureType.PREMIUM_BILLING.isServerSupported()) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        }
        if (!BaseFeatureType.PREMIUM_BILLING.isSecurityEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        }
        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Creates an Intent to launch the Premium Billing activity
     * @return Intent to launch the Premium Billing, or null if access is not allowed
     */
    public static Intent makePremiumBillingIntent(Context context) {
        // Any denied result gives null rather than an exception. Callers must null-check and can
        // call accessResultForPremiumBilling to learn why.
        if (accessResultForPremiumBilling() != WPAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return new Intent(context, BaseFeatureType.PREMIUM_BILLING.getActivityClass());
    }

}
