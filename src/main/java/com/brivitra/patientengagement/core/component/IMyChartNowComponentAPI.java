package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.util.List;
import java.util.Map;

/**
 * The inpatient hub (MyChart Now) component.
 */
public interface IMyChartNowComponentAPI {

    void getMyChartNowActivities(PatientContext patientContext, OnMyChartNowActivitiesLoaded listener);

    void onPatientContextChanged();

    ComponentAccessResult hasAccessForMyChartNow(PatientContext patientContext);

    Fragment getMyChartNowFullscreenFragment(PatientContext context);

    Fragment getMyChartNowWidgetFragment(PatientContext context);

    Fragment getMyChartNowClassicFragment(PatientContext context);

    Intent getMyChartNowDeepLinkIntent(Context context, IPEPerson ipePerson, Map<String, String> params);

    IMyChartNowSwitcher getMyChartNowSwitcherFragment(EncounterContext encounterContext, String activity);

    int getMyChartNowIcon(String contextIdString);

    CharSequence getMyChartNowOtherActivityListTitle(Context context, String contextIdString);

    boolean getMyChartNowHasShownForCurrPatient();

    void setMyChartNowHasShownForCurrPatient(boolean hasShown);

    IMyChartNowItemFeedTheme getMyChartNowItemFeedTheme(String activity);

    List<String> getMyChartNowAvailableContexts();

    void invalidateFeatureBadge(Context context, EncounterContext encounterContext, String activityKey);

    void getTitleForMyChartNowActivity(Context context, PatientContext patientContext, String activity, OnWebServiceCompleteListener<String> onTitleValueRetrieved);

    /**
     * Told which MyChart Now activities apply to a patient.
     */
    interface OnMyChartNowActivitiesLoaded {
        /**
         * @param activityDescriptors the descriptors of the activities, or null when none apply.
         */
        void myChartNowActivitiesLoaded(List<String> activityDescriptors);

        /**
         * @param errorMessageResId a string resource describing the error, or 0.
         */
        void myChartNowActivitiesError(int errorMessageResId);
    }

    /**
     * Whether a feature shows the current encounter's data or the patient's.
     */
    enum MyChartNowSwitcherContext {
        Encounter,
        Patient
    }

    /**
     * The control that switches a feature between its encounter and patient data.
     */
    interface IMyChartNowSwitcher {
        MyChartNowSwitcherContext getCurrentContext();

        Fragment getFragment();
    }

    /**
     * Implemented by the parent of a switcher to be told when the user switches.
     */
    interface OnMyChartNowContextSwitchListener {
        void onSwitchContext(MyChartNowSwitcherContext switcherContext);
    }

    /**
     * How a MyChart Now item is drawn in the home page feed.
     */
    interface IMyChartNowItemFeedTheme {
        int getStartBackgroundImage();

        int getEndBackgroundImage();

        int getHeaderBackgroundColor(Context context);

        int getHeaderTextColor(Context context);

        int getStartDateIcon();

        int getLocationIcon();

        int getEndDateIcon();

        Drawable getHeaderBackgroundImage(Context context);
    }
}
