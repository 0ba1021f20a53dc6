package epic.mychart.android.library.api.springboard;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.shared.IWPPerson;
import epic.mychart.android.library.api.user.WPAPIUserManager;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.utilities.Session;

public class WPAPIHomepage {
    private WPAPIHomepage() {}

    /**
     * Checks access to the homepage feature. Access to the feature will be allowed if the homepage
     * component is available, the user is fully authenticated, and the security point is enabled.
     *
     * @return An item indicating the access result of the feature for the current user.
     */
    public static WPAccessResult accessResultForHomepage() {
        IHomePageComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        // A missing component is reported as MISSING_SERVER_UPDATE, not MISSING_CLIENT_COMPONENT.
        // It is checked before authentication, so it wins over a logged-out state.
        if (componentAPI == null) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        } else if (WPAPIUserManager.getAuthenticationStatus() != WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED) {
            return WPAccessResult.NOT_AUTHENTICATED;
        } else if (componentAPI.hasAccessForHomePage(Session.getCurrentUserContext()) != ComponentAccessResult.ACCESS_ALLOWED){
            return WPAccessResult.MISSING_SECURITY;
        } else {
            return WPAccessResult.ACCESS_ALLOWED;
        }
    }

    /**
     * Creates an intent to launch the main activity.
     *
     * @param context The context to use when making the activity intent.
     * @return An intent to launch the homepage
     */
    public static Intent makeHomepageIntent(Context context) {
        // No access or login check is done here; call accessResultForHomepage first.
        return MyChartManager.getMainActivityIntentInternal(context);
    }

    /**
     * Creates a Health Feed view for the current user. The context of this view can be changed with
     * setHealthFeedContext.
     *
     * @param context The Activity's context
     * @param parent  The parent fragment
     * @return A view containing the health feed, or null if the homepage component or the user context is unavailable
     */
    public static View makeHealthFeed(Context context, Fragment parent) {
        // The feed needs only the component and a user context. accessResultForHomepage is not
        // consulted, so the authentication and security checks are skipped.
        IHomePageComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        UserContext userContext = Session.getCurrentUserContext();

        if (componentAPI != null && userContext != null) {
            return componentAPI.getHomePageFeed(context, parent, userContext);
        } else {
            return null;
        }
    }

    /**
     * Creates a Health Feed view for the current user. The context of this view can be changed with
     * setHealthFeedContext.
     *
     * @param context  The Activity's context
     * @param activity The activity
     * @return A view containing the health feed, or null if the homepage component or the user context is unavailable
     */
    public static View makeHealthFeed(Context context, FragmentActivity activity) {
        // Same as the Fragment overload, except the feed is hosted by an activity.
        IHomePageComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        UserContext userContext = Session.getCurrentUserContext();

        if (componentAPI != null && userContext != null) {
            return componentAPI.getHomePageFeed(context, activity, userContext);
        } else {
            return null;
        }
    }

    /**
     * Sets the person context for a health feed previously created with
     * {@link #makeHealthFeed(Context, Fragment)}. Nothing happens if the homepage component or the user
     * context is unavailable, or if the person is not an {@link IPEPerson}.
     *
     * @param healthFeed the health feed created with {@link #makeHealthFeed(Context, Fragment)}
     * @param context    the person context for which to retrieve data
     */
    public static void setHealthFeedContext(View healthFeed, @NonNull IWPPerson context) {
        IHomePageComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        UserContext userContext = Session.getCurrentUserContext();

        // A person that does not also implement IPEPerson is silently ignored, so the feed keeps
        // its previous context.
        if (componentAPI != null && userContext != null && context instanceof IPEPerson) {
            componentAPI.setItemFeedContext(healthFeed, userContext, (IPEPerson) context);
        }
    }

    /**
     * @see DeepLinkManager#accessResultForActivity(String, IWPPerson)
     */
    public static WPAccessResult accessResultForActivity(String activityDescriptor, IWPPerson context) {
        // Pass-through to DeepLinkManager, which holds the rules.
        return DeepLinkManager.accessResultForActivity(activityDescriptor, context);
    }

    /**
     * @see DeepLinkManager#makeIntentForActivity(String, IWPPerson, Context)
     */
    public static Intent makeIntentForActivity(String activityDescriptor, IWPPerson context, Context callingContext) {
        return DeepLinkManager.makeIntentForActivity(activityDescriptor, context, callingContext);
    }
}
