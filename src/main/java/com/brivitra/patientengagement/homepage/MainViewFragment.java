/*
 * Runs the home page as a fragment that lays out a header, quick links, a scrolling feed and a
 * slide-in menu, and can cover them with an onboarding or proxy splash overlay. getInstance packs
 * the user context, overlay id and preset person into arguments. onCreate gets activity-scoped
 * feed and menu live models and picks the selected person. onCreateView waits for the first window
 * insets before initViews wires the child views and decides which overlay to show. Header, feed,
 * menu, quick link and overlay callbacks all feed back into shared state: _selectedPerson,
 * _handledOverlay, _menuIsVisible and _lastCollapseValue. The feed is shown only once a person is
 * selected, quick links have loaded and any overlay has been handled.
 */
package com.brivitra.patientengagement.homepage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.header.BlurView;
import com.brivitra.patientengagement.homepage.header.HeaderView;
import com.brivitra.patientengagement.homepage.header.IHeaderListener;
import com.brivitra.patientengagement.homepage.itemfeed.FeedView;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.MyChartNowFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.FeedLiveModel;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.Subject;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.MyChartNowFeedItem;
import com.brivitra.patientengagement.homepage.menu.IFeature;
import com.brivitra.patientengagement.homepage.menu.IMenuListener;
import com.brivitra.patientengagement.homepage.menu.MenuView;
import com.brivitra.patientengagement.homepage.menu.quicklink.IQuickLinksListener;
import com.brivitra.patientengagement.homepage.menu.quicklink.QuickLinksView;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;
import com.brivitra.patientengagement.homepage.onboarding.IOnboardingListener;
import com.brivitra.patientengagement.homepage.onboarding.OnboardingView;
import com.brivitra.patientengagement.homepage.splashscreen.ProxySplashScreenView;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Fragment that holds the header, menu, and feed views for the home page.
 */
public class MainViewFragment extends Fragment implements IComponentFragment, IHeaderListener, FeedView.IFeedListener,
        IMenuListener, IQuickLinksListener, IOnboardingListener, ProxySplashScreenView.IProxySplashScreenListener {

    /**
     * Bundle keys: the first two and the preset person key are fragment arguments written by
     * getInstance, and the handled-overlay and saved-person keys are instance state written in
     * onSaveInstanceState.
     */
    private static final String KEY_USER_CONTEXT = "HomePageFragment_UserContext";
    private static final String KEY_OVERLAY = "HomePageFragment_Overlay";
    private static final String HANDLE_OVERLAY_KEY = "HomePageFragment_Overlay_Handle";
    private static final String SAVED_PERSON_KEY = "HomePageFragment_Saved_Person";
    private static final String KEY_PRESET_PERSON_ID = "HomePageFragment_PRESET_PERSON_ID";

    /**
     * Creates an instance of a fragment that is ready for transaction to a fragment manager.
     *
     * @param userContext The user context for the current user.
     * @param overlayType Specifies what type of overlay, if any, should be shown on top of the home page.
     * @param presetPerson The initial selected person for the home page; only used when no overlay is requested.
     * @return An instance of a fragment that is ready for transaction to a fragment manager.
     */
    public static Fragment getInstance(UserContext userContext, IHomePageComponentAPI.HomepageOverlayType overlayType, IPEPerson presetPerson) {
        // The overlay is stored as its integer id and turned back into the enum by getOverlay. The
        // preset person is stored only as an identifier and matched against the user context's
        // person list in getPresetPerson. A null preset person leaves the key absent, so
        // getPresetPerson returns null.
        Fragment fragment = new MainViewFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_USER_CONTEXT, userContext);
        arguments.putInt(KEY_OVERLAY, overlayType.getId());
        if (presetPerson != null) {
            arguments.putString(KEY_PRESET_PERSON_ID, presetPerson.getIdentifier());
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is required because this fragment uses it to set titles, gate popup
        // interruptions and launch other component fragments.
        if (!(context instanceof IComponentHost)) {
            throw new IllegalStateException("MainViewFragment requires a component host");
        }

        _componentHost = (IComponentHost) context;
        // Popup interruptions stay off until any overlay is handled;
        // allowAndLaunchPopupInterruptions turns them back on.
        _componentHost.setComponentTitle("");
        _componentHost.setAllowPopUpInterruptions(false);
    }

    @Nullable
    private UserContext getUserContext() {
        // Returns null when the fragment was created without the arguments that getInstance sets.
        if (getArguments() != null && getArguments().containsKey(KEY_USER_CONTEXT)) {
            return getArguments().getParcelable(KEY_USER_CONTEXT);
        }

        return null;
    }

    private IHomePageComponentAPI.HomepageOverlayType getOverlay() {
        // A missing key falls back to NONE, which means no overlay.
        if (getArguments() != null && getArguments().containsKey(KEY_OVERLAY)) {
            return IHomePageComponentAPI.HomepageOverlayType.fromId(getArguments().getInt(KEY_OVERLAY));
        }

        return IHomePageComponentAPI.HomepageOverlayType.NONE;
    }

    @Nullable
    private IPEPerson getPresetPerson() {
        // Linear search by identifier. Returns null when no identifier was stored or when none of
        // the current persons matches it.
        if (getArguments() != null && getArguments().containsKey(KEY_PRESET_PERSON_ID)) {
            String personId = getArguments().getString(KEY_PRESET_PERSON_ID);
            for (IPEPerson person : getUserContext().getPersonList()) {
                if (person.getIdentifier().equals(personId)) {
                    return person;
                }
            }
        }
        return null;
    }

    @Nullable
    private Map<String, MenuItem[]> getQuickLinksMenu() {
        // Each condition asks the live model again. Null is returned for a missing model, missing
        // live data, a null value or an empty map, so callers only need one null check to know
        // quick links are not ready.
        if (_menuLiveModel == null || _menuLiveModel.getQuickLinkMenus(getContext(), getUserContext()) == null
                || _menuLiveModel.getQuickLinkMenus(getContext(), getUserContext()).getValue() == null
                || _menuLiveModel.getQuickLinkMenus(getContext(), getUserContext()).getValue().size() <= 0) {
            return null;
        } else {
            return _menuLiveModel.getQuickLinkMenus(getContext(), getUserContext()).getValue();
        }
    }

    @Nullable
    private Map<String, MenuGroup[]> getMenus() {
        // Same checks as getQuickLinksMenu, applied to the menu groups map. showMenu looks this
        // map up by person identifier.
        if (_menuLiveModel == null || _menuLiveModel.getMenus(getContext(), getUserContext()) == null
                || _menuLiveModel.getMenus(getContext(), getUserContext()).getValue() == null
                || _menuLiveModel.getMenus(getContext(), getUserContext()).getValue().size() <= 0) {
            return null;
        } else {
            return _menuLiveModel.getMenus(getContext(), getUserContext()).getValue();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        _mainView = (FrameLayout) inflater.inflate(R.layout.wp_hmp_main, container, false);

        // Child views from the inflated layout. They are all used by initViews, which the insets
        // listener calls after these lookups.
        _content = _mainView.findViewById(R.id.wp_content);
        _feedView = _mainView.findViewById(R.id.wp_feed);
        _quickLinksView = _mainView.findViewById(R.id.wp_quicklinks);
        _quicklinkContainer = _mainView.findViewById(R.id.wp_quicklink_container);
        _headerView = _mainView.findViewById(R.id.wp_header);
        _menuContent = _mainView.findViewById(R.id.wp_menu_content);
        _blurHolder = _mainView.findViewById(R.id.wp_blur_holder);

        // Hide the UI until we receive our window insets so that our background colors update before
        // we show the UI - this prevents problems with the background color changing
        _mainView.setVisibility(View.INVISIBLE);

        // This listener runs on every insets dispatch. Only the first call initializes the views,
        // guarded by _areViewsInitialized. Later calls (rotation, navigation bar removal,
        // keyboard) only recompute positions, the menu margin and the splash inset.
        _mainView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // The insets are stored before initViews so that every HomePageDimensions value
                // computed during setup already accounts for them.
                HomePageDimensions.setWindowInset(insets);

                // The flag is set even when initViews returns early because there is no feed model
                // (an unauthenticated start), so setup is never retried on later insets.
                if (!_areViewsInitialized) {
                    _areViewsInitialized = true;
                    _mainView.setVisibility(View.VISIBLE);
                    initViews();
                }

                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                //Force a reset of screen real estate based on window insets on removal of nav bar
                updateViews(metrics);

                //Adjust content height based on bottom insets for keyboard support
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) (_menuContent.getLayoutParams());
                // The bottom margin follows the bottom system inset. For example, a keyboard inset
                // of 800px lifts the bottom of the menu content by 800px, which keeps the menu
                // search area above the keyboard.
                params.bottomMargin = insets.getSystemWindowInsetBottom();
                _menuContent.setLayoutParams(params);

                // _splashScreen is non-null only while the proxy splash overlay is attached.
                if (_splashScreen != null) {
                    _splashScreen.updateTopMarginInset();
                }

                // The insets are returned unchanged rather than consumed.
                return insets;
            }
        });

        // Set the reenter transition to reverse the shared element transitions from when we launch.
        // This means if we come back to the existing fragment new elements that are brought in won't unexpectedly
        // pop in via a shared element transition that is reversed.
        if (getActivity() != null && getActivity().getWindow() != null) {
            // A clone is used so that the reenter transition is a separate object from the exit
            // transition it mirrors.
            getActivity().getWindow().setSharedElementReenterTransition(
                    getActivity().getWindow().getSharedElementExitTransition().clone());
        }

        return _mainView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The screen size is refreshed before updateViews, so the quick link offsets use the new
        // width.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        HomePageDimensions.updateScreenSize(metrics);
        updateViews(metrics);
        // One-shot listener: after the feed's next layout pass at the new size, it expands and
        // refreshes the feed, then removes itself. The _updated flag keeps the expand and refresh
        // from running twice if it fires again before removal takes effect.
        _feedView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            boolean _updated = false;
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (!_updated) {
                    _updated = true;
                    _feedView.expandIfCollapsed();
                    _feedView.refresh();
                }
                _feedView.removeOnLayoutChangeListener(this);
            }
        });

        // An open menu and an open proxy selection window are closed because their layout was
        // built for the old screen size.
        dismissMenu();
        _headerView.hideProxySelectionWindowIfOpen();
        if (_splashScreen != null) {
            _splashScreen.updateTopMarginInset();
        }
    }

    private void initViews() {
        // _feedLiveModel is null when onCreate returned early for an unauthenticated app; in that
        // case none of the views are set up.
        if (_feedLiveModel == null) {
            return;
        }

        DisplayMetrics metrics  = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        HomePageDimensions.updateScreenSize(metrics);

        // Setup the header view
        _headerView.setHeaderListener(this);
        _headerView.setUserContext(getUserContext(), _selectedPerson);
        _headerView.setMenu(_menuLiveModel);

        // Setup quicklinks view
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _quickLinksView.getLayoutParams();
        // The height is twice the larger screen side, so it is the same in either orientation. For
        // example, a 1080x1920 screen gives 3840px.
        params.height = Math.max(metrics.widthPixels, metrics.heightPixels) * 2;
        _quickLinksView.setLayoutParams(params);

        _quickLinksView.setLiveModel(getContext(), getUserContext(), _menuLiveModel);
        _quickLinksView.setSelectedPerson(_selectedPerson);
        _quickLinksView.setQuickLinksListener(this);
        if (_selectedPerson != null && getQuickLinksMenu() != null) {
            _quickLinksView.showQuickLinks(true);
        }

        // The minimum offset is half the screen width plus the header image overflow, for example
        // 1080 / 2 + 40 = 580px. The maximum offset is the collapsed header background height.
        int quicklinksMinTopOffset = metrics.widthPixels / 2 + HomePageDimensions.headerBackgroundImageOverflowWidth(getContext());
        int quicklinksMaxTopOffset = HomePageDimensions.headerBackgroundHeightCollapsed(getContext());
        // The quick links start just below the expanded header plus two standard margins;
        // updateViews repeats this calculation after insets or configuration change.
        _quickLinksView.updatePositions(_headerView.getExpandedHeight()
                + HomePageDimensions.standardMargin(getContext()) * 2, quicklinksMinTopOffset, quicklinksMaxTopOffset);

        // Setup the feed view
        _feedView.setUpFeedView(getActivity(), getUserContext(), getFullyCollapsedOffset(),
                _headerView.getExpandedHeight() + HomePageDimensions.standardMargin(getContext()), _feedLiveModel, this);
        // At this point _handledOverlay may still be false, which keeps the feed hidden behind any
        // overlay chosen below.
        updateFeedReadyForDisplay();

        // On launch, read me the title of the current person.
        if (AccessibilityUtil.isTalkBackEnabled(getActivity())) {
            // With TalkBack on, the user's nickname and the organization's brand name are
            // announced once at startup.
            String stringAnnounceOnLaunch = getResources().getString(R.string.wp_homepage_accessibility_welcome,
                    getUserContext().getUser().getNickname(getContext(), true),
                    getUserContext().getOrganization().getMyChartBrandName());
            _mainView.announceForAccessibility(stringAnnounceOnLaunch);
        }

        // The background uses the organization's branded color. It is set while the view first
        // becomes visible, which is why the view is kept invisible until the first insets arrive.
        _mainView.setBackgroundColor(getUserContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        // Overlay choice. No overlay, or an overlay already handled before recreation, goes
        // straight to the normal home page. Onboarding is tested before the proxy splash, so under
        // USE_DEFAULT_LOGIC unfinished onboarding wins.
        if (getOverlay() == IHomePageComponentAPI.HomepageOverlayType.NONE || _handledOverlay) {
            _handledOverlay = true;
            updateFeedReadyForDisplay();
            allowAndLaunchPopupInterruptions();
            return;
        }
        // While onboarding shows, the header, quick links and feed are hidden and _handledOverlay
        // stays false until dismissOnboarding or dismissOverlayViewController runs.
        if (getOverlay() == IHomePageComponentAPI.HomepageOverlayType.ONBOARDING_SCREEN ||
                (getOverlay() == IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC
                        && !OnboardingView.isOnboardingComplete(getContext(), getUserContext()))) {
            _onboardingView = (OnboardingView) LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_onboarding_activity, null);
            _mainView.addView(_onboardingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            _onboardingView.setUpView(getUserContext(), this);
            _headerView.setVisibility(View.INVISIBLE);
            _quicklinkContainer.setVisibility(View.INVISIBLE);
            _feedView.setVisibility(View.INVISIBLE);
            return;
        }
        // The splash is shown on request, or by default when the user has proxy subjects but no
        // default person, so the user picks someone first.
        if (getOverlay() == IHomePageComponentAPI.HomepageOverlayType.PROXY_SPLASH_SCREEN ||
                (getOverlay() == IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC
                        && getUserContext().hasProxySubjects()
                        && HomePageExtensions.getDefaultPerson(getUserContext()) == null)) {
            ProxySplashScreenView splashScreenView = (ProxySplashScreenView) LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen, null);
            _splashScreen = splashScreenView;
            _mainView.addView(_splashScreen, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            _splashScreen.setUpView(this.getUserContext(), this);
            _headerView.setVisibility(View.INVISIBLE);
            _quicklinkContainer.setVisibility(View.INVISIBLE);
            _feedView.setVisibility(View.INVISIBLE);
            return;
        }
        // Reached for USE_DEFAULT_LOGIC when onboarding is complete and no splash is needed; this
        // counts the same as having no overlay.
        _handledOverlay = true;
        updateFeedReadyForDisplay();
        allowAndLaunchPopupInterruptions();
    }

    /**
     * Allows popup interruptions, and triggers them if they were not already allowed and MyChart Now
     * was not auto-launched.
     */
    private void allowAndLaunchPopupInterruptions() {
        // The previous flag is read before it is forced to true. onAttach leaves it false, so the
        // first call here triggers the queued interruptions, and later calls do not trigger them
        // again.
        boolean priorAllowPopupInterruptions = _componentHost.allowPopUpInterruptions();
        _componentHost.setAllowPopUpInterruptions(true);

        // Because of short-circuit order, auto-launch is attempted on every call. Interruptions
        // are triggered only if that launch did not happen and they were off before.
        if (!tryAutoLaunchMyChartNow() && !priorAllowPopupInterruptions) {
            _componentHost.triggerPopUpInterruptions();
        }
    }

    private void updateViews(DisplayMetrics metrics) {
        // Same offset formula as initViews, recomputed for the new metrics. Re-firing the last
        // collapse value then reapplies it to the quick links and header at their new sizes.
        int quicklinksMinTopOffset = metrics.widthPixels / 2 + HomePageDimensions.headerBackgroundImageOverflowWidth(getContext());
        int quicklinksMaxTopOffset = HomePageDimensions.headerBackgroundHeightCollapsed(getContext());
        _quickLinksView.updatePositions(_headerView.getExpandedHeight()
                + HomePageDimensions.standardMargin(getContext()) * 2, quicklinksMinTopOffset, quicklinksMaxTopOffset);

        // Fire collapse value changed to ensure that the collapsed value of any sub-views has updated.
        onCollapseValueChanged(_lastCollapseValue);
    }

    /**
     * Collapsed header background height plus one standard margin. This is the feed's collapsed
     * offset and, in portrait, the menu's top margin.
     */
    private int getFullyCollapsedOffset() {
        return HomePageDimensions.headerBackgroundHeightCollapsed(getContext()) + HomePageDimensions.standardMargin(getContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing application API is treated as fully authenticated, so setup goes ahead.
        IApplicationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        // Skip setting up the home page while the application is not fully authenticated
        if (api != null && !api.isFullyAuthenticated()) {
            // Returning here leaves both live models and the broadcast receiver unset. initViews
            // then does nothing and onDestroy skips unregistering.
            return;
        }

        // savedPerson stays null unless a saved identifier matches someone in the current person
        // list.
        IPEPerson savedPerson = null;
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(HANDLE_OVERLAY_KEY)) {
                _handledOverlay = savedInstanceState.getBoolean(HANDLE_OVERLAY_KEY);
            }

            if (savedInstanceState.containsKey(HANDLE_OVERLAY_KEY)) {
                String personId = savedInstanceState.getString(SAVED_PERSON_KEY);
                for (IPEPerson p : getUserContext().getPersonList()) {
                    if (p.getIdentifier().equals(personId)) {
                        savedPerson = p;
                        break;
                    }
                }
            }
        }


        // The quick-links observer is built before it is registered further down.
        _quickLinksLiveModelObserver = getQuickLinkLiveModelObserver();

        // Both live models are scoped to the activity, so they are shared with its other fragments
        // and outlive this fragment's recreation.
        _feedLiveModel = ViewModelProviders.of(getActivity()).get(FeedLiveModel.class);
        // Each feed update tries the auto-launch, but only after overlays are done, so it never
        // opens over onboarding or the splash.
        _feedLiveModel.getFeedItems(getActivity(), getUserContext()).observe(this, new Observer<List<Subject>>() {
            @Override
            public void onChanged(@Nullable List<Subject> subjects) {
                if (getOverlay() == IHomePageComponentAPI.HomepageOverlayType.NONE || _handledOverlay) {
                    tryAutoLaunchMyChartNow();
                }
            }
        });

        _menuLiveModel = ViewModelProviders.of(getActivity()).get(MenusLiveModel.class);
        // This call starts the menu load. Its result is read later through getMenus.
        _menuLiveModel.getMenus(getContext(), getUserContext());

        // The observer is tied to this fragment's lifecycle and runs on every quick-link load
        // result, success or failure.
        _menuLiveModel.getQuickLinkMenus(getContext(), getUserContext()).observe(this, _quickLinksLiveModelObserver);

        // Person priority: the saved person, then the preset person (only for a fresh start with
        // no overlay), then the default person, then the first person in the list. An empty list
        // would throw IndexOutOfBoundsException at get(0).
        if (savedPerson != null) {
            setSelectedPerson(savedPerson);
        } else if (!_handledOverlay && getOverlay() == IHomePageComponentAPI.HomepageOverlayType.NONE && getPresetPerson() != null) {
            setSelectedPerson(getPresetPerson());
        } else if (HomePageExtensions.getDefaultPerson(getUserContext()) != null) {
            setSelectedPerson(HomePageExtensions.getDefaultPerson(getUserContext()));
        } else {
            setSelectedPerson(getUserContext().getPersonList().get(0));
        }

        // On a personal-preferences broadcast, the current person is re-applied so the header,
        // quick links and menu redraw, and the feed is then invalidated.
        _broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Force the UI to update the background colors for the newly selected person
                setSelectedPersonFromSplash(_selectedPerson);

                // Invalidate the feed view so that subjects that should no longer be shown (due to personal preferences change)
                // are removed
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class).notifyFeedInvalidated(context);
            }
        };

        // Registered here and unregistered in onDestroy, so the receiver lives for the fragment's
        // whole lifetime and not just while its view exists.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(_broadcastReceiver,
                new IntentFilter("personalPreferencesUpdated"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(getContext());
        // The null check covers the unauthenticated path in onCreate, where no receiver was
        // registered.
        if (_broadcastReceiver != null) {
            mgr.unregisterReceiver(_broadcastReceiver);
            _broadcastReceiver = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both values are read back in onCreate after recreation. The person is saved as an
        // identifier and matched against the person list there.
        outState.putBoolean(HANDLE_OVERLAY_KEY, _handledOverlay);
        if (_selectedPerson != null) {
            outState.putString(SAVED_PERSON_KEY, _selectedPerson.getIdentifier());
        }
    }

    @Override
    public void onRetainedConfigurationChange() {

    }

    public void setSelectedPerson(IPEPerson person) {
        // The application is told to switch persons only when both the old and new persons are
        // non-null and their identifiers differ. The first selection in onCreate, where
        // _selectedPerson is still null, does not notify it.
        if (_selectedPerson != null && person!= null && !_selectedPerson.getIdentifier().equals(person.getIdentifier())) {
            IApplicationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            api.switchCurrentPerson(getContext(), person);
        }

        _selectedPerson = person;
        List<IPEPerson> people = getUserContext().getPersonList();
        // The feed model receives the new person together with the full list on every call,
        // including a re-selection of the same person.
        _feedLiveModel.setSelectedPerson(person, people);
    }

    @Override
    public void setSelectedPersonFromSplash(IPEPerson person) {
        // The model and feed are updated first through onPersonSelected, then the header, quick
        // links and any cached menu view redraw for the same person.
        onPersonSelected(person);
        _headerView.refreshHeader(person);
        _quickLinksView.setSelectedPerson(person);
        if (_menu != null) {
            _menu.refreshView();
        }
    }

    private void updateFeedReadyForDisplay() {
        // All three are needed. For example, a selected person with quick links loaded but an
        // onboarding overlay still open keeps the feed hidden.
        _feedView.setReadyForDisplay(_selectedPerson != null &&
                getQuickLinksMenu() != null && _handledOverlay);
    }

    private Observer<Map<String, MenuItem[]>> getQuickLinkLiveModelObserver() {
        return new Observer<Map<String, MenuItem[]>>() {
            @Override
            public void onChanged(@Nullable Map<String, MenuItem[]> stringMenuItemMap) {
                // When menu loading fails, the feed is forced into its failure state, pinned under
                // the expanded header and shown, whatever the person and overlay state.
                if (_menuLiveModel._loadingStatus == LiveModel.LoadingStatus.FAILURE) {
                    //forcing feed failure when menu fails
                    _feedLiveModel.forceFailure();

                    // When the menu fails, we don't show quicklinks or the blurred header. For
                    // this reasons, we just bypass the feed logic and put the feed at the top
                    // of the view.
                    _feedView.setFullyExpandedOffset(_headerView.getExpandedHeight() + HomePageDimensions.standardMargin(getContext()));
                    _feedView.setReadyForDisplay(true);
                } else {
                    // On success the quick links are shown and bound to the model again before the
                    // feed's readiness is rechecked.
                    _quickLinksView.showQuickLinks(true);
                    _quickLinksView.setLiveModel(getContext(), getUserContext(), _menuLiveModel);

                    updateFeedReadyForDisplay();
                }
            }
        };
    }

    @Override
    public void onCollapseValueChanged(float collapseValue) {
        // If the menu is visible and last collapse value was 1.f, we want to keep the value
        // locked at 1.F so that the menu does not move
        if (_menuIsVisible && _lastCollapseValue == 1.f) {
            return;
        }

        // Any other value is stored and passed to the quick links and header. The header's own
        // value 1 means fully collapsed.
        _lastCollapseValue = collapseValue;

        _quickLinksView.collapse(collapseValue);
        _headerView.collapse(collapseValue);

        // A blur view exists only while the menu is open. If it was left invisible because the
        // header was not yet collapsed, it is blurred and shown once the header reaches 1, with
        // the same settings showMenu uses.
        if (_lastCollapseValue >= 1.f) {
            if (_blurView != null && _blurView.getVisibility() == View.INVISIBLE) {
                _blurView.setVisibility(View.VISIBLE);
                _blurView.blurView(getViewToBlur(), 20, Color.argb(175, 250, 250, 250));
            }
        }
    }

    private void onReloadRequested(Context context) {
        // When the menu did not load successfully, the feed is hidden and the quick-link menus are
        // requested again with the extra true argument. The feed is invalidated either way.
        if (_menuLiveModel.getLoadingStatus() != LiveModel.LoadingStatus.SUCCESS) {
            _feedView.setReadyForDisplay(false);
            _menuLiveModel.getQuickLinkMenus(getContext(), getUserContext(), true);
        }

        ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class).notifyFeedInvalidated(context);
    }

    @Override
    public void onResetAxFocus(FeedView feedView) {
        // The feed asks for focus to be reset, and focus moves to the header's profile image.
        _headerView.requestProfileImageFocus();
    }

    @Override
    public void onLinkSelected(Context context, IPEPerson person, String linkUrl, String linkDescription) {
        // Ensure that sometimes 'null' person (ie, for non-patient specific feed items, home page does not pass a person) selected person is used instead
        if (person == null) {
            person = _selectedPerson;
        }

        // If the deep-link API is not registered, the link is ignored without any error.
        IDeepLinkComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IDeepLinkComponentAPI.class);
        if (api != null) {
            api.launchActivity(getActivity(), person, linkUrl, linkDescription);
        }
    }

    @Override
    public void onFeatureSelected(Context context, IPEPerson person, IFeature feature) {
        // Features are matched in a fixed order: reload, menu, logout, switch organization, the
        // animated feed feature, and finally a deep link. URIs are compared ignoring case. The
        // menu search is cleared for everything except reload and menu.
        if (feature instanceof FeedActionButtonsControl.ReloadFeedFeature) {
            onReloadRequested(context);
            return;
        }

        if (feature.getLaunchUri().equalsIgnoreCase(HomePageFeatures.getMenuFeature(getContext()).getLaunchUri())) {
            // Passing false means the menu does not open while the proxy selector is open.
            showMenu(false);
            return;
        }

        if (_menu != null) {
            _menu.clearSearch();
        }

        if (feature.getLaunchUri().equalsIgnoreCase(HomePageFeatures.getLogoutFeature(getContext()).getLaunchUri())) {
            IApplicationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (api != null) {
                api.logout(getContext());
            }
            return;
        }

        if (feature.getLaunchUri().equalsIgnoreCase(HomePageFeatures.getSwitchOrgFeature(getContext()).getLaunchUri())) {
            IApplicationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (api != null) {
                api.switchOrg(getContext());
            }
            return;
        }

        // The fullscreen path needs a user context, a patient and the animated feed feature. If
        // any is missing, or the component returns no fragment, control falls through to the deep
        // link below.
        if (getUserContext() != null && person instanceof IPEPatient && feature instanceof MyChartNowFeedCell.AnimatedFeature) {
            // We launch into MyChartNow using the MyChartNow fullscreen fragment - so we need to create a
            // patient context for the person selected.
            PatientContext ctx = ContextProvider.get().getContext(getUserContext().getOrganization(), getUserContext().getUser(), (IPEPatient) person);
            MyChartNowFeedCell.AnimatedFeature observationFeature = (MyChartNowFeedCell.AnimatedFeature) feature;

            IMyChartNowComponentAPI nowAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (nowAPI != null) {
                Fragment fragment = nowAPI.getMyChartNowFullscreenFragment(ctx);
                if (fragment != null) {
                    IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                    if (applicationComponentAPI != null) {
                        // The application's current person is switched before the launch, so it
                        // matches the patient context the fragment was built for.
                        applicationComponentAPI.switchCurrentPerson(context, person);
                    }
                    // The feature's shared elements go with the new workflow. The reenter
                    // transition set in onCreateView then plays them back when returning.
                    _componentHost.launchComponentFragment(fragment, NavigationType.NEW_WORKFLOW, observationFeature.getSharedElements());
                    return;
                }
                // Continue on to deep link given feature if we failed to get the MyChartNow fragment
            }
        }

        // Ensure that sometimes 'null' person (ie, for non-patient specific feed items, home page does not pass a person) selected person is used instead
        if (person == null) {
            // Non-patient feed items pass no person, so the selected person is used instead.
            person = _selectedPerson;
        }

        IDeepLinkComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IDeepLinkComponentAPI.class);
        if (api != null) {
            // A feature link carries no description, unlike onLinkSelected.
            api.launchActivity(getActivity(), person, feature.getLaunchUri(), null);
        }
    }

    private void showMenu(boolean ignoreProxySelector) {
        // ignoreProxySelector is true only when proxySelectorWillClose reopens a menu that the
        // selector had closed.
        if (_headerView.isProxySelectorOpen() && !ignoreProxySelector) {
            return;
        }

        // No menu without a selected person or loaded menu groups, and no second copy of a menu
        // that is already visible.
        if (_menuIsVisible || _selectedPerson == null || getMenus() == null) {
            return;
        }

        // A cached menu view is reused only for the same person. It is rebuilt when missing or
        // when the person changed. A public dismissMenu clears the cache, while a proxy-driven
        // dismiss keeps it.
        if (_menu == null ||
                !_menu.getSelectedPerson().getIdentifier().equalsIgnoreCase(_selectedPerson.getIdentifier())) {
            MenuGroup[] menuGroups = null;
            Map<String, MenuGroup[]> menuGroupMap = _menuLiveModel.getMenus(getContext(), getUserContext()).getValue();
            if (menuGroupMap.containsKey(_selectedPerson.getIdentifier())) {
                menuGroups = menuGroupMap.get(_selectedPerson.getIdentifier());
            }
            if (menuGroups == null) {
                // Menu is loaded by default when home page loads, and can fail
                // If it failed, just load empty menu groups so not null
                menuGroups = new MenuGroup[0];
            }
            // The title defaults to empty and has HTML stripped. Missing groups become an empty
            // array, so the view always gets a non-null array.
            String menuTitle = "";
            Map<String, String> menuTitles = _menuLiveModel.getMenuTitles();
            if (menuTitles != null && menuTitles.containsKey(_selectedPerson.getIdentifier())) {
                menuTitle = StringUtils.removeHtml(menuTitles.get(_selectedPerson.getIdentifier()));
            }
            _menu = new MenuView(getContext(), getUserContext(), _selectedPerson, menuGroups, menuTitle, this);
        }

        // A new blur view is created for each opening and inserted at index 0, below the holder's
        // other children. dismissMenu fades and removes it.
        _feedView.collapseIfExpanded();
        _blurView = new BlurView(getContext());
        _blurHolder.addView(_blurView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _blurView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissMenu();
            }
        });
        // The blur only dims the content behind the menu, so it cannot take focus and screen
        // readers skip it.
        _blurView.setFocusable(false);
        _blurView.setFocusableInTouchMode(false);
        _blurView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // The blur is drawn only when the header is fully collapsed. Otherwise it stays invisible
        // until onCollapseValueChanged reaches 1.
        if (_lastCollapseValue >= 1.f) {
            _blurView.blurView(getViewToBlur(), 20, Color.argb(175, 250, 250, 250));
        } else {
            _blurView.setVisibility(View.INVISIBLE);
        }

        _quickLinksView.showQuickLinks(false);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _menuContent.getLayoutParams();
        // In portrait the menu starts below the collapsed header; in landscape it fills from the
        // top.
        params.topMargin = HomePageDimensions.isPortrait() ? getFullyCollapsedOffset() : 0;
        _menuContent.setLayoutParams(params);
        _menuContent.addView(_menu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // With the flag set, onCollapseValueChanged keeps the collapse value at 1 while the menu
        // is open.
        _menuIsVisible = true;
        _feedView.setVisibility(View.INVISIBLE);

        // Focus is taken from the header so that accessibility focus lands on the menu.
        _headerView.removeFocusForHeaderElements();
        _menu.requestAccessibilityFocus_2();
    }

    @Override
    public void dismissMenu() {
        // A full dismiss throws away the menu view and brings back the quick links.
        dismissMenu(true, true);
    }

    private void dismissMenu(boolean clearMenuView, boolean showQuickLinks) {
        if (!_menuIsVisible) {
            return;
        }

        // The flag is cleared before the null check, so the state returns to not visible even when
        // there is no view to remove.
        _menuIsVisible = false;

        if (_menu == null) {
            return;
        }

        // Any soft keyboard is closed, using whichever view currently has focus in the activity.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        _menuContent.removeView(_menu);
        // Keeping the view, as proxySelectorShouldOpen does, lets showMenu reuse it when the
        // selector closes without a person change.
        if (clearMenuView) {
            _menu = null;
        }

        if (showQuickLinks) {
            _quickLinksView.showQuickLinks(true);
        }

        if (_blurView != null) {
            // The current blur view is captured because showMenu may create a new _blurView before
            // this 200ms fade ends; the field is cleared only if it still points at the faded
            // view.
            final BlurView fadingBlurView = _blurView;
            ObjectAnimator animator = ObjectAnimator.ofFloat(fadingBlurView, "alpha", 1.f, 0.f);
            animator.setDuration(200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    fadingBlurView.cleanUp();
                    _blurHolder.removeView(fadingBlurView);

                    if (_blurView == fadingBlurView) {
                        _blurView = null;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        }

        // The feed is shown again and its collapse listener refreshed, because it was hidden while
        // the menu was open.
        _feedView.setVisibility(View.VISIBLE);
        _feedView.updateCollapseListener();
        _headerView.restoreFocusForHeaderElements();

        // With TalkBack on, the feed is expanded and the menu closing is announced.
        if (AccessibilityUtil.isTalkBackEnabled(getActivity())) {
            _feedView.expandIfCollapsed();
            String stringAnnounceOnClosingMenu = getResources().getString(R.string.wp_homepage_accessibility_closed_menu);
            _mainView.announceForAccessibility(stringAnnounceOnClosingMenu);
        }
    }

    @Override
    public void proxySelectorWillClose() {
        // If the selector had closed the menu, the menu reopens and skips the selector check;
        // otherwise only the quick links return.
        _feedView.setVisibility(View.VISIBLE);
        if (_menuDismissedByProxyWindow) {
            _menuDismissedByProxyWindow = false;
            showMenu(true);
        } else {
            _quickLinksView.showQuickLinks(true);
        }
    }

    @Override
    public void proxySelectorDidClose() {
        // After the selector closes, the quick links are synced to the possibly new person and the
        // auto-launch is tried for that person.
        _quickLinksView.setSelectedPerson(_selectedPerson);
        tryAutoLaunchMyChartNow();
    }

    @Override
    public boolean proxySelectorShouldOpen() {
        // The selector is refused while menus are loading or the feed is not ready to show.
        if (_menuLiveModel.getLoadingStatus() == LiveModel.LoadingStatus.LOADING
                || !_feedView.getReadyForDisplay()) {
            return false;
        }

        if (_menuIsVisible) {
            // An open menu is closed without dropping its view or showing quick links, and the
            // flag records it so proxySelectorWillClose can reopen it.
            _menuDismissedByProxyWindow = true;
            dismissMenu(false, false);
        }

        _quickLinksView.showQuickLinks(false);

        return true;
    }

    @Override
    public void proxySelectorDidOpen() {
        // The feed stays hidden while the selector is open and is shown again in
        // proxySelectorWillClose.
        _feedView.setVisibility(View.INVISIBLE);
    }

    @Override
    public View getViewToBlur() {
        // The content container is what the menu blur is drawn from.
        return _content;
    }

    @Override
    public void dismissProxySelectionView() {
        // NOP
    }

    @Override
    public void onPersonSelected(IPEPerson person) {
        // Person picks from the header go through setSelectedPerson, so the application and the
        // feed model update.
        setSelectedPerson(person);
    }

    @Override
    public void onLayoutChange(float fullyExpandedOffset) {
        // The header reports its expanded height as a float, and it is cut to whole pixels for the
        // feed.
        _feedView.setFullyExpandedOffset((int)fullyExpandedOffset);
    }

    @Override
    public boolean handleBackNavigation() {
        // Back is handled in order by the menu, the header, then onboarding. Otherwise the task
        // goes to the background instead of finishing, unless there is no application API or the
        // app is self-submitted, in which case the host handles back itself.
        if (_menuIsVisible) {
            dismissMenu();
            return true;
        }
        if (_headerView.handleBackButton()) {
            return true;
        }
        if (_onboardingView != null && _onboardingView.handleBackButton()) {
            return true;
        }

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI == null || applicationComponentAPI.isSelfSubmittedApp()) {
            return false;
        }

        getActivity().moveTaskToBack(true);
        return true;
    }

    @Override
    public void dismissOverlayViewController() {
        // Both overlays are removed, whichever is showing. The overlay is marked handled before
        // the feed readiness and popup checks run, and the hidden views are then made visible.
        if (_splashScreen != null) {
            _mainView.removeView(_splashScreen);
            _splashScreen = null;
        }
        if (_onboardingView != null) {
            _mainView.removeView(_onboardingView);
            _onboardingView = null;
        }
        _handledOverlay = true;

        updateFeedReadyForDisplay();
        allowAndLaunchPopupInterruptions();

        _headerView.setVisibility(View.VISIBLE);
        _quicklinkContainer.setVisibility(View.VISIBLE);
        _feedView.setVisibility(View.VISIBLE);

        if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
            _headerView.requestProfileImageFocus();
        }
    }

    @Override
    public void dismissOnboarding(boolean presentProxySelectorView) {
        // Moving from onboarding to the splash keeps _handledOverlay false and the home views
        // hidden until the splash finishes.
        if (presentProxySelectorView) {
            if (_onboardingView != null) {
                _mainView.removeView(_onboardingView);
                _onboardingView = null;
            }
            ProxySplashScreenView splashScreenView = (ProxySplashScreenView) LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen, null);
            _splashScreen = splashScreenView;
            _mainView.addView(_splashScreen, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            _splashScreen.setUpView(this.getUserContext(), this);
            return;
        } else {
            // Without a proxy choice, the first person in the list is selected and the overlays
            // close.
            setSelectedPersonFromSplash(getUserContext().getPersonList().get(0));
            dismissOverlayViewController();
        }
    }

    private boolean tryAutoLaunchMyChartNow() {
        // Only patients can auto-launch. The first matching item in each subject of the selected
        // person is kept, so a later subject's item replaces an earlier one.
        if (_selectedPerson instanceof IPEPatient) {
            IPEPatient patient = (IPEPatient) _selectedPerson;

            List<Subject> subjects = _feedLiveModel.getFeedItems(getActivity(), getUserContext()).getValue();
            if (subjects == null) {
                return false;
            }

            MyChartNowFeedItem myChartNowFeedItem = null;
            for (Subject subject : subjects) {
                if (Objects.equals(subject.getPersonForAccountId(getUserContext()), _selectedPerson)) {
                    for (FeedItem feedItem : subject.getFeedItems()) {
                        if (feedItem instanceof MyChartNowFeedItem) {
                            myChartNowFeedItem = (MyChartNowFeedItem) feedItem;
                            break;
                        }
                    }
                }
            }

            if (myChartNowFeedItem == null) {
                return false;
            }

            // The feed item's context id is copied onto the patient even if the launch is then
            // skipped.
            patient.setNowContextId(myChartNowFeedItem.getNowContextId());
            IMyChartNowComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            // The launch happens at most once per current patient, as reported by the component
            // API. Returning true tells allowAndLaunchPopupInterruptions to skip popups.
            if (api != null && !api.getMyChartNowHasShownForCurrPatient()) {
                onLinkSelected(getContext(), _selectedPerson, "epichttp://MyChartNow/Home", null);
                return true;
            }
        }

        return false;
    }

    /**
     * Set in onAttach and never cleared.
     */
    private IComponentHost _componentHost;

    private FrameLayout _content;
    private FrameLayout _menuContent;
    private FeedView _feedView;
    private MenuView _menu;
    private QuickLinksView _quickLinksView;
    private FrameLayout _quicklinkContainer;
    private HeaderView _headerView;
    private BlurView _blurView;
    private FrameLayout _blurHolder;
    private FrameLayout _mainView;
    /**
     * Becomes true once no overlay remains. It is saved across recreation and, together with a
     * selected person and loaded quick links, gates the feed.
     */
    private boolean _handledOverlay;

    private ProxySplashScreenView _splashScreen;

    private OnboardingView _onboardingView;

    private IPEPerson _selectedPerson;
    private boolean _areViewsInitialized;
    /**
     * The last header collapse value, where 1 or more means fully collapsed. It starts at 0 and is
     * held at 1 while the menu is open.
     */
    private float _lastCollapseValue;
    private boolean _menuIsVisible;
    /**
     * Set when the proxy selector closes the menu, so the menu can reopen when the selector
     * closes.
     */
    private boolean _menuDismissedByProxyWindow;
    private MenusLiveModel _menuLiveModel;
    private FeedLiveModel _feedLiveModel;
    /**
     * Kept as a field so the same observer instance is registered with the quick-link live data.
     */
    private Observer<Map<String, MenuItem[]>> _quickLinksLiveModelObserver;

    private BroadcastReceiver _broadcastReceiver;
}
