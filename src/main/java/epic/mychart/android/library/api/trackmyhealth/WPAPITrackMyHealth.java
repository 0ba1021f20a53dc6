package epic.mychart.android.library.api.trackmyhealth;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * The Wrapped Android Track My Health API
 */
@SuppressWarnings("unused")
public final class WPAPITrackMyHealth {

    /**
     * Track My Health only has static members; do not allow construction.
     */
    private WPAPITrackMyHealth() {

    }

    /**
     * Determines whether or not track my health access is allowed.  This is based on three factors:
     * 1. A logged-in user.
     * 2. Server support for the track my health (server version).
     * 3. Security access to a user account.
     * This can be used to determine whether or not the Track My Health option should be displayed.
     *
     * @return The access result for track my health.
     */
    public static WPAccessResult accessResultForTrackMyHealth() {
        // Checks go login, then server version, then security, and the first failure decides the
        // result. Only login is needed, so limited authentication passes.
        if (!GenericUtil.isLoggedIn()) {
            return WPAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.TRACK_MY_HEALTH.isServerSupported()) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.TRACK_MY_HEALTH.isSecurityEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        } else {
            return WPAccessResult.ACCESS_ALLOWED;
        }
    }

    /**
     * Creates an intent to view track my health features.  If null is returned, your view of track my health might not be guaranteed.
     * Call {@link #accessResultForTrackMyHealth} and check the return value to determine the exact reason the intent is null.
     *
     * @param context A valid Context
     * @return An intent that can be launched. Or null if you cannot view track my health features.
     */
    @Nullable
    public static Intent makeTrackMyHealthIntent(@NonNull Context context) {
        if (accessResultForTrackMyHealth() != WPAccessResult.ACCESS_ALLOWED) {
            return null;
        } else {
            // The activity class comes from the feature type, and no extras are added to the
            // intent.
            return new Intent(context, BaseFeatureType.TRACK_MY_HEALTH.getActivityClass());
        }
    }
}
