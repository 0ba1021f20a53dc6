package epic.mychart.android.library.api.healthsummary;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * Contains APIs related to the Health Summary.
 *
 */
public final class WPAPIHealthSummary
{
    /**
     * Private constructor, so this class will be never instantiated.
     */
    private WPAPIHealthSummary(){}

    /**
     * Check for access to Health Summary functionality
     * @return WPAccessResult For Health Summary
     */
    public static WPAccessResult accessResultForHealthSummary() {
        WPAccessResult result;

        // Order matters: the first failing check decides the result, with login before server
        // support before security.
        if (!GenericUtil.isLoggedIn()) {
            result = WPAccessResult.NOT_AUTHENTICATED;
        } else if (!BaseFeatureType.HEALTH_SUMMARY.isServerSupported()) {
            result = WPAccessResult.MISSING_SERVER_UPDATE;
        } else if (!BaseFeatureType.HEALTH_SUMMARY.isSecurityEnabled()) {
            result = WPAccessResult.MISSING_SECURITY;
        } else {
            result = WPAccessResult.ACCESS_ALLOWED;
        }

        return result;
    }

    /**
     * Gets the Intent to show the Health Summary.
     * @param context The context to use.
     * @return Intent to show the Health Summary.
     */
    public static Intent makeHealthSummaryIntent(Context context)
    {
        if (accessResultForHealthSummary() == WPAccessResult.ACCESS_ALLOWED)
        {
            // Component features launch through the component intent, which needs a patient
            // context built from the session's server, user and current patient. Other features
            // start their activity class directly.
            if(BaseFeatureType.HEALTH_SUMMARY.isComponentFeature()) {
                PatientContext currentContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient());
                return BaseFeatureType.HEALTH_SUMMARY.getComponentIntent(context, currentContext);
            } else {
                return new Intent(context, BaseFeatureType.HEALTH_SUMMARY.getActivityClass());
            }
        }

        // Returned for every access result other than ACCESS_ALLOWED.
        return null;
    }
}
