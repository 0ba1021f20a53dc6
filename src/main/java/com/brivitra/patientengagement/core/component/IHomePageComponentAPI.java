/*
 * Serves the home screen as a fragment and its feed as a plain View, built for either a Fragment
 * or an Activity owner. The feed is bound to a user and person through setItemFeedContext. The
 * notify methods tell the component that its feed or menu must be rebuilt. HomepageOverlayType
 * converts to and from a plain int id.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * The home page component: the home screen, its feed and its shortcuts.
 */
public interface IHomePageComponentAPI {

    ComponentAccessResult hasAccessForHomePage(UserContext userContext);

    Fragment getHomePageFragment(UserContext userContext, HomepageOverlayType overlayType, IPEPerson defaultPerson);

    /**
     * There are two overloads, so the feed can be built where only an Activity, not a Fragment,
     * owns it.
     */
    View getHomePageFeed(Context context, Fragment fragment, UserContext userContext);

    View getHomePageFeed(Context context, FragmentActivity fragmentActivity, UserContext userContext);

    void setItemFeedContext(View itemFeedView, UserContext userContext, IPEPerson person);

    void notifyFeedInvalidated(Context context);

    MyChartWebViewFragment getPersonalizeShortcutsFragment(UserContext userContext, PatientContext patientContext, Context context);

    ComponentAccessResult hasAccessForPersonalizeShortcuts(UserContext userContext);

    String getPersonalizeShortcutsActivityTitle(PatientContext patientContext, Context context);

    void notifyReloadMenu(Context context);

    /**
     * What the home page shows over itself when it opens.
     */
    enum HomepageOverlayType {
        USE_DEFAULT_LOGIC(0),
        NONE(1),
        PROXY_SPLASH_SCREEN(2),
        ONBOARDING_SCREEN(3);

        private final int _id;

        HomepageOverlayType(int id) {
            _id = id;
        }

        public int getId() {
            return _id;
        }

        /**
         * @return the overlay with this id, or NONE for an unknown id.
         */
        public static HomepageOverlayType fromId(int id) {
            // Linear scan over the four constants. For example, fromId(2) returns
            // PROXY_SPLASH_SCREEN, while fromId(7) or a negative id falls through to NONE, not
            // USE_DEFAULT_LOGIC.
            for (HomepageOverlayType type : values()) {
                if (type._id == id) {
                    return type;
                }
            }
            return NONE;
        }
    }
}
