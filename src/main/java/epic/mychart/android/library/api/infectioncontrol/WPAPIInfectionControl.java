package epic.mychart.android.library.api.infectioncontrol;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * Contains APIs related to the Infection Control.
 *
 */
public class WPAPIInfectionControl
{
    /**
     * Private constructor, so this class will be never instantiated.
     */
    private WPAPIInfectionControl(){}


    /**
     * Check for access to covid status functionality.
     * @return WPAccessResult  for covid status.
     */
    public static WPAccessResult accessResultForCovidStatus() {
        // The component may not be present. A null API is reported as MISSING_CLIENT_COMPONENT
        // rather than used.
        IInfectionControlComponentAPI icAPI =  ComponentAPIProvider.getComponentAPIProvider().get(
                                                        ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);

        // The context is looked up before the login check. A logged-out session and a null context
        // both count as NOT_AUTHENTICATED.
        PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient());
        
        // Authentication is checked before the component, so a logged-out user sees
        // NOT_AUTHENTICATED even when the component is missing.
        if(!GenericUtil.isLoggedIn() || patientContext == null)  {
            return WPAccessResult.NOT_AUTHENTICATED;
        } else if (icAPI == null) {
            return WPAccessResult.MISSING_CLIENT_COMPONENT;
        }

        // Maps the component result onto WPAccessResult. Server and security results carry over,
        // and any other value except ACCESS_ALLOWED becomes UNKNOWN_ERROR.
        ComponentAccessResult accessResult = icAPI.hasAccessForCovidStatus(patientContext);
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
     * Returns the intent of the covid status on success, otherwise will return null
     * <p> An intent is only returned when {@link #accessResultForCovidStatus()} == {@link WPAccessResult#ACCESS_ALLOWED}.</p>
     * @param context The context using this API
     * @return the intent of covid status
     */
    public static Intent makeCovidStatusIntent(Context context)
    {
        if(accessResultForCovidStatus()==WPAccessResult.ACCESS_ALLOWED) {
            // The context is fetched again here rather than reused from the access check.
            PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient());
            return BaseFeatureType.COVID_STATUS.getComponentIntent(context, patientContext);
        }
        return null;
    }
}
