/*
 * Implements the home page component API. Access checks gate fragment creation, feed views are
 * built around a FeedLiveModel scoped to either a fragment or an activity, a web fragment is set
 * up for shortcut personalization, and local broadcasts tell feed and menu listeners to refresh. A
 * static map of menu groups is shared by all instances and reached through static accessors.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.itemfeed.FeedView;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedLiveModel;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;

import java.util.HashMap;
import java.util.Map;

public class HomePageComponentAPI implements IHomePageComponentAPI {
    /**
     * Mode string passed to MyChartWebArgs when building the shortcut personalization web
     * fragment.
     */
    private final static String SHORTCUT_PERSONALIZATION_MODE = "changeshortcuts";

    // Shared menu groups, keyed by string
    private static Map<String, MenuGroup[]> sMenus = new HashMap<>();

    /**
     * Returns the shared map itself rather than a copy, so callers that change it change the state
     * seen by everyone.
     */
    public static Map<String, MenuGroup[]> getStaticMenus() {
        return sMenus;
    }

    public static void setStaticMenus(Map<String, MenuGroup[]> menus) {
        // Replaces the shared reference outright; a null argument is stored as is and later
        // returned by getStaticMenus.
        sMenus = menus;
    }

    @Override
    public ComponentAccessResult hasAccessForHomePage(UserContext userContext) {
        // The null checks come before the feature check, so isFeatureAvailable is never called on
        // a missing organization.
        if (userContext == null || userContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        } else if (!userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        } else {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
    }

    @Override
    public Fragment getHomePageFragment(UserContext userContext, IHomePageComponentAPI.HomepageOverlayType overlayType, IPEPerson defaultPerson) {
        Fragment fragment = null;
        // Returns null whenever access is not ACCESS_ALLOWED, so callers must handle a null
        // fragment.
        if (hasAccessForHomePage(userContext) == ComponentAccessResult.ACCESS_ALLOWED) {
            fragment = MainViewFragment.getInstance(userContext, overlayType, defaultPerson);
        }
        return fragment;
    }

    @Override
    public View getHomePageFeed(Context context, Fragment fragment, UserContext userContext) {
        FeedView feedView = new FeedView(context);
        // ViewModelProviders.of(fragment) scopes the model to the fragment, so repeated calls with
        // the same fragment share one FeedLiveModel and its selected person.
        FeedLiveModel liveModel = ViewModelProviders.of(fragment).get(FeedLiveModel.class);
        IPEPerson defaultPerson = HomePageExtensions.getDefaultPerson(userContext);
        // Falls back to the first person in the list when no default is stored; an empty person
        // list makes get(0) throw.
        liveModel.setSelectedPerson(defaultPerson == null ? userContext.getPersonList().get(0) : defaultPerson,
                userContext.getPersonList());
        // The selected person is set before the feed is requested, and both happen before the view
        // is set up with the model.
        liveModel.getFeedItems(context, userContext);
        feedView.setUpFeedView(fragment, userContext, 0, 0, liveModel, new FeedView.LibraryFeedListener());
        // The view is marked ready only after setup is complete.
        feedView.setReadyForDisplay(true);
        return feedView;
    }

    @Override
    public View getHomePageFeed(Context context, FragmentActivity fragmentActivity, UserContext userContext) {
        FeedView feedView = new FeedView(context);
        // Same steps as the fragment overload, but the model is scoped to the activity, so it is
        // shared by every caller using that activity.
        FeedLiveModel liveModel = ViewModelProviders.of(fragmentActivity).get(FeedLiveModel.class);
        IPEPerson defaultPerson = HomePageExtensions.getDefaultPerson(userContext);
        liveModel.setSelectedPerson(defaultPerson == null ? userContext.getPersonList().get(0) : defaultPerson,
                userContext.getPersonList());
        liveModel.getFeedItems(context, userContext);
        feedView.setUpFeedView(fragmentActivity, userContext, 0, 0, liveModel, new FeedView.LibraryFeedListener());
        feedView.setReadyForDisplay(true);
        return feedView;
    }

    @Override
    public void setItemFeedContext(View itemFeedView, UserContext userContext, IPEPerson person) {
        // Views that are not a FeedView are silently ignored.
        if (itemFeedView instanceof FeedView) {
            ((FeedView) itemFeedView).getLiveModel().
                    setSelectedPerson(person, userContext.getPersonList());
        }
    }

    @Override
    public void notifyFeedInvalidated(Context context) {
        // Sent through LocalBroadcastManager, so only receivers in this app that are registered
        // for this exact action string get it.
        Intent feedInvalidIntent = new Intent("FeedLiveModel.Feed_Invalidated");
        LocalBroadcastManager.getInstance(context).sendBroadcast(feedInvalidIntent);
    }

    @Override
    public MyChartWebViewFragment getPersonalizeShortcutsFragment(UserContext userContext,
                                                                  PatientContext patientContext,
                                                                  Context context) {
        MyChartWebArgs args = new MyChartWebArgs(userContext, patientContext, SHORTCUT_PERSONALIZATION_MODE, null);
        return MyChartWebViewFragment.newInstance(args,
                new PersonalizeShortcutsWebViewFragmentManager(),
                getPersonalizeShortcutsActivityTitle(patientContext, context),
                MyChartWebViewFragment.ButtonStyle.FINISH_LATER);
    }

    @Override
    public ComponentAccessResult hasAccessForPersonalizeShortcuts(UserContext userContext) {
        // Unlike hasAccessForHomePage, this method does not check userContext for null, so it must
        // be non-null here.
        IPEOrganization org = userContext.getOrganization();
        if (org == null){
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        else if (!org.isFeatureAvailable(SupportedFeature.MO_SHORTCUT_PERSONALIZATION)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        else {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
    }

    @Override
    public String getPersonalizeShortcutsActivityTitle(PatientContext patientContext, Context context) {
        if (patientContext == null){
            // A null patient context always gets the self title.
            return context.getString(R.string.wp_shortcut_personalization_title_self);
        }
        IPEPatient patient = patientContext.getPatient();
        // A missing patient gives an empty nickname, which then leads to the self title.
        String proxyName = (patient != null) ? patient.getNickname() : "";
        // The proxy title is used only for a proxy patient with a non-blank nickname, which is
        // formatted into the string; all other cases get the self title.
        if (StringUtils.isNullOrWhiteSpace(proxyName) || !patientContext.isPatientProxy()) {
            return context.getString(R.string.wp_shortcut_personalization_title_self);
        }
        else {
            return context.getString(R.string.wp_shortcut_personalization_title_proxy, proxyName);
        }
    }

    @Override
    public void notifyReloadMenu(Context context) {
        // Same local broadcast pattern as notifyFeedInvalidated, with the menu reload action.
        Intent reloadMenuIntent = new Intent("MenuLiveModel.Reload_Menu");
        LocalBroadcastManager.getInstance(context).sendBroadcast(reloadMenuIntent);
    }
}
