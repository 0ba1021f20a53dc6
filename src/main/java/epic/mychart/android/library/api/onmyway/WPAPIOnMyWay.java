package epic.mychart.android.library.api.onmyway;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * Class for all access to On My Way feature from a library or dll.
 */
@SuppressWarnings("unused")
public class WPAPIOnMyWay
{
    private WPAPIOnMyWay() {}

    /**
     * Returns the {@link WPAccessResult} for OnMyWay.
     *
     * @return The {@link WPAccessResult} for OnMyWay.
     */
    public static WPAccessResult accessResultForOnMyWay()
    {
        // Login is checked first, so a logged-out user gets NOT_AUTHENTICATED whatever the server
        // supports.
        if (!GenericUtil.isLoggedIn())
        {
            return WPAccessResult.NOT_AUTHENTICATED;
        }

        // Only server support is checked here; no user security setting is consulted.
        if (!BaseFeatureType.ONMYWAY.isServerSupported())
        {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        }
        else
        {
            return WPAccessResult.ACCESS_ALLOWED;
        }
    }

    /**
     * Creates a new OnMyWay {@link Intent}. If <code>null</code> is returned, then on my way is not accessible at this time.
     * The {@link WPAccessResult} can be used to determine why OnMyWay cannot be accessed.
     *
     * @param context A context for producing the {@link Intent}.
     * @return The OnMyWay {@link android.app.Activity} Intent, or <code>null</code> if not accessible.
     */
    @Nullable
    public static Intent makeOnMyWayIntent(@NonNull Context context)
    {
        // The Intent is built only when access is allowed; callers use accessResultForOnMyWay to
        // learn why they got null.
        if (accessResultForOnMyWay() != WPAccessResult.ACCESS_ALLOWED)
            return null;

        return new Intent(context, BaseFeatureType.ONMYWAY.getActivityClass());
    }
}
