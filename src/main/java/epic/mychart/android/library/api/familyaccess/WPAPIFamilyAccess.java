package epic.mychart.android.library.api.familyaccess;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * A class for interacting with FamilyAccess.
 */
public class WPAPIFamilyAccess {
    /**
     * Private constructor for class with only static methods
     */
    private WPAPIFamilyAccess() {
    }

    /**
     * Returns the api access result for family access.
     *
     * @return The result for if the the user can access family access via the api.
     */
    public static WPAccessResult accessResultForFamilyAccess() {
        // Checks run in a fixed order and the first failure decides the result, so a logged-out
        // user gets NOT_AUTHENTICATED even when the server also lacks the feature.
        if (!GenericUtil.isLoggedIn()) {
            return WPAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.FAMILY_ACCESS.isServerSupported()) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.FAMILY_ACCESS.isFeatureEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        } else {
            return WPAccessResult.ACCESS_ALLOWED;
        }
    }

    /**
     * Makes an Intent to show the family access springboard
     *
     * @param context The context of the activity that is generating the intent
     * @return The intent.  Null if unable to make the intent
     */
    public static Intent makeFamilyAccessIntent(final Context context) {
        // Ensure that FamilyAccess has been enabled
        if (accessResultForFamilyAccess() != WPAccessResult.ACCESS_ALLOWED) {
            // Callers must handle null here. The reason for the refusal is not passed back; call
            // accessResultForFamilyAccess to get it.
            return null;
        }

        return WebFamilyAccessActivity.makeIntent(context);
    }
}
