package epic.mychart.android.library.api.questionnaires;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * Provides APIs for viewing Questionnaires
 */
@SuppressWarnings("unused")
public final class WPAPIQuestionnaires {
    private WPAPIQuestionnaires() {}

    /**
     * Return the string used in MyChart-NOW to look up this feature's icon and string in the
     * app's main menu list.
     *
     * @return the MyChart-NOW-specific feature name
     */
    public static String getMyChartNowFeatureName() {
        // The activity descriptor is the key used for the menu lookup described above.
        return BaseFeatureType.QUESTIONNAIRES.getActivityDescriptor();
    }

    /**
     * Returns the WPAccessResult for the Questionnaires feature for the current user.
     *
     * @return WPAccessResult specifying the ability to view the user's Questionnaires.
     */
    public static WPAccessResult accessResultForQuestionnaires() {
        // Same order as the other feature checks: login, then server support, then security. The
        // first failing check decides the result.
        if (!GenericUtil.isLoggedIn()) {
            return WPAccessResult.NOT_AUTHENTICATED;
        }
        if (!BaseFeatureType.QUESTIONNAIRES.isServerSupported()) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        }
        if (!BaseFeatureType.QUESTIONNAIRES.isSecurityEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        }
        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Creates an intent to launch a list of the user's Questionnaires.
     *
     * @param context
     *            Context used to create the intent.
     * @return Questionnaires list intent if allowed at this point in time to launch it; otherwise
     *         null.
     */
    public static Intent makeQuestionnairesIntent(Context context) {
        // Returns null for every result other than ACCESS_ALLOWED, including NOT_AUTHENTICATED.
        if (accessResultForQuestionnaires() != WPAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        // The component context comes from the session's current server, user and patient. The
        // list therefore opens for whichever patient is current when this runs.
        return BaseFeatureType.QUESTIONNAIRES.getComponentIntent(context,
                ContextProvider.get().getContext(Session.getServer(), Session.getUser(),
                        Session.getCurrentPatient()));
    }
}
