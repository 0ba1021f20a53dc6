/*
 * Decides access to the education feature through an external education component and builds its
 * launch intent. The access check looks up the component API and a patient context for the
 * session's server, user and current patient. It then maps the component's own access result onto
 * WPAccessResult. The intent builder reruns the check and asks the feature type for a component
 * intent bound to a freshly fetched patient context.
 */
package epic.mychart.android.library.api.education;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

public final class WPAPIEducation
{
    private WPAPIEducation()
    {
        //Restrict object instantiation.
    }

    /**
     * Returns the education feature's activity descriptor under this name.
     */
    public static String getMyChartNowFeatureName()
    {
        return BaseFeatureType.EDUCATION.getActivityDescriptor();
    }

    public static WPAccessResult accessResultForEducation()
    {
        // Both lookups happen before the login test, so they run even for a logged-out session; a
        // null context is then treated as not authenticated.
        IEducationComponentAPI educationComponentApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
        PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient());

        if (!GenericUtil.isLoggedIn() || patientContext == null)
        {
            return WPAccessResult.NOT_AUTHENTICATED;
        }
        else if (educationComponentApi == null)
        {
            return WPAccessResult.MISSING_CLIENT_COMPONENT;
        }
        else
        {
            ComponentAccessResult result = educationComponentApi.hasAccessForOutpatientEducation(patientContext);
            if (result == ComponentAccessResult.MISSING_SERVER_UPDATE)
            {
                return WPAccessResult.MISSING_SERVER_UPDATE;
            }
            else if (result == ComponentAccessResult.MISSING_SECURITY)
            {
                return WPAccessResult.MISSING_SECURITY;
            }
            else if (result == ComponentAccessResult.ACCESS_ALLOWED)
            {
                return WPAccessResult.ACCESS_ALLOWED;
            }
            else
            {
                // Any component result other than the three mapped ones becomes UNKNOWN_ERROR.
                return WPAccessResult.UNKNOWN_ERROR;
            }
        }
    }

    public static Intent makeEducationIntent(Context context)
    {
        if (accessResultForEducation() != WPAccessResult.ACCESS_ALLOWED)
        {
            return null;
        }

        // The patient context is fetched again here rather than reused from the access check.
        return BaseFeatureType.EDUCATION.getComponentIntent(context, ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient()));
    }
}
