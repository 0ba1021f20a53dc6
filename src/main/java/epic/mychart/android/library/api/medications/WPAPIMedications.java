package epic.mychart.android.library.api.medications;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * Contains Android-level API for Medications list.
 */
public final class WPAPIMedications
{
    // ========================================================================
    // region Constructors

    /** Private constructor, so this class can never be instantiated. */
    private WPAPIMedications() {}

    // endregion
    // ========================================================================


    // ========================================================================
    // region MyChartNow

    /**
     * Gets the feature name of Medications list for MyChartNow.
     * @return String identifying the feature name.
     */
    public static String getMyChartNowFeatureName()
    {
        // The name is the activity descriptor of MEDICATIONS_LIST. It is returned without any
        // access check, so it is available even when logged out.
        return BaseFeatureType.MEDICATIONS_LIST.getActivityDescriptor();
    }

    // endregion
    // ========================================================================


    // ========================================================================
    // region WPAccessResult

    /**
     * Gets the result of a current access check for Medications list.
     * @return WPAccessResult value indicating whether Medications list is accessible or the reason why it is not.
     */
    public static WPAccessResult accessResultForMedications()
    {
        WPAccessResult result;

        // Login, server support and security are checked in that order, and the first failure is
        // the result.
        if (!GenericUtil.isLoggedIn()) {
            result = WPAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.MEDICATIONS_LIST.isServerSupported()) {
            result = WPAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.MEDICATIONS_LIST.isSecurityEnabled()) {
            result = WPAccessResult.MISSING_SECURITY;
        } else {
            result = WPAccessResult.ACCESS_ALLOWED;
        }

        return result;
    }

    // endregion
    // ========================================================================


    // ========================================================================
    // region Intents

    /**
     * Gets the Intent to show the Medications list.
     * @param context The context to use.
     * @return Intent to start the Medications list activity, or null if it is not accessible.
     */
    public static Intent makeMedicationsIntent(Context context)
    {
        // Null for every result other than ACCESS_ALLOWED.
        if (accessResultForMedications() == WPAccessResult.ACCESS_ALLOWED)
        {
            return new Intent(context, BaseFeatureType.MEDICATIONS_LIST.getActivityClass());
        }

        return null;
    }

    // endregion
    // ========================================================================
}
