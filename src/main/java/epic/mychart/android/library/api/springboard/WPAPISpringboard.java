/*
 * Offers deprecated springboard entry points whose only access check is login state. The intent
 * factory returns null for a logged-out user and otherwise asks MyChartManager for the main
 * activity intent with the default homepage overlay logic.
 */
package epic.mychart.android.library.api.springboard;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.GenericUtil;

public final class WPAPISpringboard {
    private WPAPISpringboard() {

    }

    @Deprecated
    public static WPAccessResult accessResultForSpringboard() {
        if (!GenericUtil.isLoggedIn()) {
            return WPAccessResult.NOT_AUTHENTICATED;
        }
        return WPAccessResult.ACCESS_ALLOWED;
    }

    @Deprecated
    public static Intent makeSpringboardIntent(Context context) {
        // Callers must null-check the returned intent, because any result other than
        // ACCESS_ALLOWED makes this method return null.
        if (accessResultForSpringboard() != WPAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return MyChartManager.getMainActivityIntentInternal(context, false, IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC, null);
    }
}
