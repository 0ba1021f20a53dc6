package epic.mychart.android.library.api.mychartnow;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.general.WPError;
import epic.mychart.android.library.components.ComponentFragment;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class for all access to MyChart Now component features from a library or dll.
 */
public class WPAPIMyChartNow
{
    /**
     * Private so the class is used only through its static methods.
     */
    private WPAPIMyChartNow() {}

    /**
     * Returns the {@link WPAccessResult} for MyChart Now.
     *
     * @return The {@link WPAccessResult} for MyChart Now.
     */
    public static WPAccessResult accessResultForMyChartNow()
    {
        // The lookup yields null when no MyChart Now component is registered, which each method
        // below must handle.
        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow,
                                                                                                            IMyChartNowComponentAPI.class);
        // The patient context is built from the current session's server, user and patient, and is
        // null when those cannot form one.
        PatientContext context = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient());

        // Login and context are checked before the component, so a logged-out caller gets
        // NOT_AUTHENTICATED even when the component is also missing.
        if (!GenericUtil.isLoggedIn() || context == null) {
            return WPAccessResult.NOT_AUTHENTICATED;
        }

        if (myChartNowComponentAPI == null) {
            return WPAccessResult.MISSING_CLIENT_COMPONENT;
        }

        // The component's answer is mapped one to one for the three known results; any other
        // value, including null, becomes UNKNOWN_ERROR.
        ComponentAccessResult componentAccessResult = myChartNowComponentAPI.hasAccessForMyChartNow(context);
        if (componentAccessResult == ComponentAccessResult.MISSING_SERVER_UPDATE) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        } else if (componentAccessResult == ComponentAccessResult.MISSING_SECURITY) {
            return WPAccessResult.MISSING_SECURITY;
        } else if (componentAccessResult != ComponentAccessResult.ACCESS_ALLOWED) {
            return WPAccessResult.UNKNOWN_ERROR;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Returns the MyChart Now widget Fragment.
     *
     * @return The MyChart Now widget Fragment if it can be produced for the current context, or null otherwise.
     */
    @Nullable
    @SuppressWarnings("unused")
    public static Fragment getMyChartNowFragment()
    {
        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow,
                                                                                                            IMyChartNowComponentAPI.class);
        PatientContext context = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient());

        // Unlike accessResultForMyChartNow, there is no login check here, and both failure causes
        // give the same null.
        if (context == null || myChartNowComponentAPI == null) {
            return null;
        }

        // The component may decline to produce a widget for this context, which also gives null.
        Fragment chartNowFragment = myChartNowComponentAPI.getMyChartNowWidgetFragment(context);
        if (chartNowFragment != null) {
            // The component's fragment is returned wrapped in a ComponentFragment, never bare.
            return ComponentFragment.newInstance(chartNowFragment);
        }
        return null;
    }

    /**
     * Creates and returns an {@link Intent} for a MyChart Now deep link.  Parameter information needed to construct the Intent is in
     * the {@code extras}.
     *
     * @param context A context for producing the {@link Intent}.
     * @param extras The extra information to be used to produce the new {@link Intent}.
     * @return The deep link {@link Intent}, or null if the MyChart Now component is not registered.
     */
    @Nullable
    public static Intent makeMyChartNowDeepLinkIntent(@NonNull Context context, @NonNull Map<String, String> extras)
    {
        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow,
                                                                                                            IMyChartNowComponentAPI.class);
        // No login or patient context check is made here; the current person is passed to the
        // component as it is.
        IPEPerson person = Session.getCurrentPEPerson();

        if (myChartNowComponentAPI != null) {
            return myChartNowComponentAPI.getMyChartNowDeepLinkIntent(context, person, extras);
        }
        return null;
    }

    /**
     * Get a list of MyChart Now features available for the current context.
     *
     * @param listener A listener to receive a successful list of feature names or a failure with a {@link WPError}.
     */
    @SuppressWarnings("unused")
    public static void getMyChartNowFeatureList(final IWPAPIMyChartNowFeatureListListener listener)
    {
        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow,
                                                                                                            IMyChartNowComponentAPI.class);
        PatientContext context = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient());

        // A missing component is reported before a missing context, and each failure is sent to
        // the listener synchronously, so the listener must not be null.
        if (myChartNowComponentAPI == null) {
            listener.onNotGetMyChartNowFeaturesWithError(new WPError("MyChart Now component is not registered.", WPError.WPErrorType.GENERIC_FAILURE));
        } else if (context == null) {
            listener.onNotGetMyChartNowFeaturesWithError(new WPError("Patient context was not available.", WPError.WPErrorType.GENERIC_FAILURE));
        } else {
            // On this path the listener is called only when the component invokes one of the
            // callbacks below.
            myChartNowComponentAPI.getMyChartNowActivities(context, new IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded()
            {
                @Override
                public void myChartNowActivitiesLoaded(final List<String> activities)
                {
                    // A null or empty list is reported as a failure, so onGetMyChartNowFeatures
                    // always receives at least one name, in a new ArrayList.
                    if (activities != null && activities.size() > 0) {
                        listener.onGetMyChartNowFeatures(new ArrayList<>(activities));
                    } else {
                        listener.onNotGetMyChartNowFeaturesWithError(new WPError("MyChart Now activities are not available.", WPError.WPErrorType.GENERIC_FAILURE));
                    }
                }

                @Override
                public void myChartNowActivitiesError(final int error)
                {
                    // The numeric error code is dropped; the listener gets the same message as for
                    // an empty list.
                    listener.onNotGetMyChartNowFeaturesWithError(new WPError("MyChart Now activities are not available.", WPError.WPErrorType.GENERIC_FAILURE));
                }
            });
        }
    }

    /**
     * Listener interface for when getting a list of MyChart Now feature names.
     */
    @SuppressWarnings("unused")
    public interface IWPAPIMyChartNowFeatureListListener
    {
        /**
         * Triggered when MyChart Now features are returned.
         *
         * @param features A list of MyChart Now feature names.
         */
        void onGetMyChartNowFeatures(List<String> features);

        /**
         * Triggered when MyChart Now features fail to be returned.
         *
         * @param error The error describing why the MyChart Now features failed to be returned.
         */
        void onNotGetMyChartNowFeaturesWithError(WPError error);
    }
}
