package epic.mychart.android.library.api.personalize;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.springboard.WPAPIHomepage;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.personalize.LegacyPersonalizeActivity;
import epic.mychart.android.library.personalize.PersonalizeFragment;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * Class for all access to the Personalize screen from a library or dll.
 */
@SuppressWarnings("WeakerAccess")
public class WPAPIPersonalize
{
    /**
     * Returns the {@link epic.mychart.android.library.api.general.WPAccessResult} for Personalize.
     *
     * @return The {@link epic.mychart.android.library.api.general.WPAccessResult} for Personalize.
     */
    public static WPAccessResult accessResultForPersonalize()
    {
        // Login is checked before the feature setting, so a logged-out user always gets
        // NOT_AUTHENTICATED.
        if (!GenericUtil.isLoggedIn())
        {
            return WPAccessResult.NOT_AUTHENTICATED;
        }

        // Personalize is gated by the PERSONALIZE feature in the user's access; without it the
        // result is MISSING_SECURITY.
        if (!Session.isFeatureEnabled("PERSONALIZE", Session.getUserAccess()))
        {
            return WPAccessResult.MISSING_SECURITY;
        }
        else
        {
            return WPAccessResult.ACCESS_ALLOWED;
        }
    }

    /**
     * Creates a new Personalize {@link android.content.Intent} . If <code>null</code> is returned, then Personalize is not accessible at this time.
     * The {@link epic.mychart.android.library.api.general.WPAccessResult} can be used to determine why Personalize cannot be accessed.
     *
     * @param context A context for producing the {@link android.content.Intent}.
     * @return The Personalize {@link android.app.Activity} Intent, or <code>null</code> if not accessible.
     */
    public static Intent makePersonalizeIntent(@NonNull Context context)
    {
        // Null means access is not allowed; accessResultForPersonalize gives the reason.
        if (accessResultForPersonalize() != WPAccessResult.ACCESS_ALLOWED)
            return null;

        // Homepage access chooses the screen: the fragment hosted in ComponentActivity when
        // allowed, otherwise the legacy activity.
        if (WPAPIHomepage.accessResultForHomepage() == WPAccessResult.ACCESS_ALLOWED) {
            // The context is built from server and user only, without the current patient.
            return ComponentActivity.makeIntent(context, PersonalizeFragment.getInstance(ContextProvider.get().getContext(Session.getServer(), Session.getUser())),
                                                false, false);
        } else {
            return LegacyPersonalizeActivity.makeIntent(context);
        }
    }
}
