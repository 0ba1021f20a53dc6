package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Intent helpers.
 */
public final class IntentUtil {

    private IntentUtil() {
    }

    /**
     * @return an ACTION_VIEW intent for the address ("http://" is added when it has no scheme), or
     * null when the address is blank.
     */
    public static Intent getBrowserIntent(String url) {
        if (StringUtils.isNullOrWhiteSpace(url)) {
            return null;
        }
        String address = url.trim();
        if (Uri.parse(address).getScheme() == null) {
            address = "http://" + address;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(address));
    }

    /**
     * @return true if some installed activity can handle the intent.
     */
    public static boolean isIntentSafe(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        return intent.resolveActivity(packageManager) != null
                || !packageManager.queryIntentActivities(intent, 0).isEmpty();
    }
}
