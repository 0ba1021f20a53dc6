package epic.mychart.android.library.api.symptomchecker;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * The Wrapped Android Symptom Checker API
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class WPAPISymptomChecker {
    /**
     * Symptom Checker only has static members; do not allow construction.
     */
    private WPAPISymptomChecker()
    {
    }

    /**
     * Determines whether or not symptom checker access is allowed.  This is based on three factors:
     * 1. A logged-in user.
     * 2. Server support for the symptom checker (server version).
     * 3. Security access to a user account.
     * This can be used to determine whether or not the Symptom Checker option should be displayed.
     *
     * @return The access result for symptom checker.
     */
    public static WPAccessResult accessResultForSymptomChecker()
    {
        // Checks run in order and the first failure decides the result, so a logged-out user gets
        // NOT_AUTHENTICATED even if the server also lacks support. Only login is required here, so
        // a user with limited authentication passes, unlike the test result checks.
        if (!GenericUtil.isLoggedIn()) {
            return WPAccessResult.NOT_AUTHENTICATED;
        }
        if (!BaseFeatureType.SYMPTOMCHECKER.isServerSupported()) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        }
        if (!BaseFeatureType.SYMPTOMCHECKER.isSecurityEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Creates an intent to view symptom checker features.  If null is returned, your view of symptom checker might not be gauranteed.
     *
     * @param context A valid Context
     * @return An intent that can be launched with startActivityForResult, or null if you cannot view symptom checker features.
     */
    @Nullable
    public static Intent makeSymptomCheckerIntent(@NonNull Context context){
        if (accessResultForSymptomChecker() != WPAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // The activity class comes from the feature type, and no extras are added to the intent
        // here.
        return new Intent(context, BaseFeatureType.SYMPTOMCHECKER.getActivityClass());
    }
}
