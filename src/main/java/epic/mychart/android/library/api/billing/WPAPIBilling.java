/*
 * Gates two billing screens, the billing account list and patient estimates, behind the same three
 * checks and builds launch intents for them. Each access method tests login, then server support,
 * then security for its feature type and returns the first failure. Each intent builder reruns
 * that check and returns null unless access is allowed; otherwise it returns an explicit intent
 * for the feature's activity class.
 */
package epic.mychart.android.library.api.billing;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;

public final class WPAPIBilling
{
    private WPAPIBilling()
    {
        //Restrict object instantiation.
    }

    /**
     * The checks run in a fixed order, so a logged-out user on a server without the feature gets
     * NOT_AUTHENTICATED, not MISSING_SERVER_UPDATE.
     */
    public static WPAccessResult accessResultForBillingAccountList()
    {
        if (!GenericUtil.isLoggedIn())
        {
            return WPAccessResult.NOT_AUTHENTICATED;
        }
        else if (!BaseFeatureType.BILLING_ACCOUNTS_LIST.isServerSupported())
        {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        }
        else if (!BaseFeatureType.BILLING_ACCOUNTS_LIST.isSecurityEnabled())
        {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    public static WPAccessResult accessResultForBillingEstimates()
    {
        if (!GenericUtil.isLoggedIn())
        {
            return WPAccessResult.NOT_AUTHENTICATED;
        }
        else if (!BaseFeatureType.PATIENT_ESTIMATES.isServerSupported())
        {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        }
        else if (!BaseFeatureType.PATIENT_ESTIMATES.isSecurityEnabled())
        {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Callers must handle null; the access check is repeated here, so an intent is never built for
     * a disallowed feature.
     */
    public static Intent makeBillingAccountListIntent(Context context)
    {
        if (WPAPIBilling.accessResultForBillingAccountList() != WPAccessResult.ACCESS_ALLOWED)
        {
            return null;
        }

        return new Intent(context, BaseFeatureType.BILLING_ACCOUNTS_LIST.getActivityClass());
    }

    public static Intent makeBillingEstimatesIntent(Context context)
    {
        if (WPAPIBilling.accessResultForBillingEstimates() != WPAccessResult.ACCESS_ALLOWED)
        {
            return null;
        }

        return new Intent(context, BaseFeatureType.PATIENT_ESTIMATES.getActivityClass());
    }
}
