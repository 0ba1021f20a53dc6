/*
 * Exposes the Share Everywhere feature to host apps. An access check maps login state, the
 * session's patient context and the registered component's own answer onto a WPAccessResult. The
 * intent factory builds a launch intent only once that check returns ACCESS_ALLOWED.
 */
package epic.mychart.android.library.api.shareeverywhere;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IShareEverywhereComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

public final class WPAPIShareEverywhere {
    private WPAPIShareEverywhere() {

    }

    /**
     * Checks run in a fixed order and the first failure wins: a logged-out user or a null patient
     * context yields NOT_AUTHENTICATED even when no component is registered, and the component is
     * queried only after both it and the context are present.
     */
    public static WPAccessResult accessResultForShareEverywhere() {
        IShareEverywhereComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.ShareEverywhere, IShareEverywhereComponentAPI.class);
        PatientContext context = ContextProvider.get().getContext(Session.getServer(),
                Session.getUser(), Session.getCurrentPatient());
        if (!GenericUtil.isLoggedIn() || context == null) {
            return WPAccessResult.NOT_AUTHENTICATED;
        } else if (componentAPI == null) {
            return WPAccessResult.MISSING_CLIENT_COMPONENT;
        }

        // The two known failure kinds are passed through one to one; any other component answer
        // besides ACCESS_ALLOWED collapses to UNKNOWN_ERROR.
        ComponentAccessResult accessResult = componentAPI.hasAccessForShareEverywhere(context);
        if (accessResult == ComponentAccessResult.MISSING_SERVER_UPDATE) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        } else if (accessResult == ComponentAccessResult.MISSING_SECURITY) {
            return WPAccessResult.MISSING_SECURITY;
        } else if (accessResult != ComponentAccessResult.ACCESS_ALLOWED) {
            return WPAccessResult.UNKNOWN_ERROR;
        }
        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Returns null whenever access is not allowed, so callers must null-check the result; the
     * patient context is looked up from the session again rather than reused from the access
     * check.
     */
    public static Intent makeShareEverywhereIntent(Context context) {
        if (accessResultForShareEverywhere() != WPAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return BaseFeatureType.SHARE_EVERYWHERE.getComponentIntent(context, ContextProvider.get()
                .getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient()));
    }
}
