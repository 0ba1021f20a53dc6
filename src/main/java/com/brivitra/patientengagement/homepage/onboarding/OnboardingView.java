/*
 * Drives a paged onboarding walkthrough made of a ViewPager of page fragments, a header with a
 * skip control, and a row of dot indicators that track the selected page. A host calls setUpView
 * with the user context and a dismissal listener; that stores both, then finds the child views,
 * applies the theme, builds the adapter and dots, and registers this view as the pager's page
 * listener. In right-to-left locales the page order is reversed, so the dot, navigation and
 * back-button logic mirror positions as count - 1 - position. Skipping or dismissing writes a
 * completion marker to shared preferences, which the static isOnboardingComplete reads later.
 */
package com.brivitra.patientengagement.homepage.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.homepage.R;

/**
 * Handles the homepage onboarding functionality.
 */
public class OnboardingView extends RelativeLayout implements ViewPager.OnPageChangeListener,
                                                              IOnboardingHeaderListener, IOnboardingPageFragmentListener {
    /**
     * The same string names both the shared preferences file and the key inside it that holds the
     * completion marker.
     */
    public static final String KEY_ONBOARDING_COMPLETE_VERSION_KEY = "isOnboardingComplete";
    public static final String KEY_USER_CONTEXT = "Onboarding_UserContext";
    public static final String KEY_IS_FIRST = "Onboarding_IsFirst";
    public static final String KEY_IS_LAST = "Onboarding_IsLast";

    private OnboardingHeaderView _headerView;
    private ViewPager _pager;
    private OnboardingAdapter _adapter;
    private ViewGroup _dotContainer;
    private UserContext _userContext;
    private IOnboardingListener _listener;
    private IComponentHost _componentHost;

    /**
     * Adapter position of the selected page, not the logical one: in right-to-left layouts adapter
     * position 0 is the logical last page.
     */
    private int _currentPosition = 0;

    /**
     * Each constructor captures the context as the component host only when it implements
     * IComponentHost; otherwise the field stays null and null is handed to every page fragment.
     */
    public OnboardingView(Context context) {
        super(context);
        setComponentHost(context);
    }

    public OnboardingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setComponentHost(context);
    }

    public OnboardingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setComponentHost(context);
    }

    /**
     * Builds a new adapter with fresh fragments and returns to the saved position. It relies on
     * setUpView having run, because _pager is only assigned there. The dots are not rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setUpAdapter();
        _pager.setCurrentItem(_currentPosition);
    }

    /**
     * Order matters: the theme needs the user context stored by setUpView, and the dots need the
     * adapter and the starting position to exist first.
     */
    private void initView() {
        _headerView = (OnboardingHeaderView) findViewById(R.id.wp_onboarding_header);
        _pager = (ViewPager) findViewById(R.id.wp_onboarding_pager);
        _dotContainer = (ViewGroup) findViewById(R.id.wp_dot_container);

        applyTheme();

        if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
            announceForAccessibility(getResources().getString(R.string.wp_homepage_accessibility_onboarding_announcement));
        }

        setUpAdapter();
        if (LocaleUtil.isRightToLeft(getContext())) {
            // The page listener is not registered until later, so this jump does not reach
            // onPageSelected, and the field must be set by hand. With four pages, this starts at
            // adapter position 3, which holds the welcome page.
            _pager.setCurrentItem(_adapter.getCount() - 1);
            _currentPosition = _adapter.getCount() - 1;
        }
        setUpDots();

        _pager.addOnPageChangeListener(this);

        _headerView.setVisibility(VISIBLE);
        // The header is shown even without a user context, but its content is filled in only when
        // one is present.
        if (_userContext != null) {
            _headerView.setUpContent(_userContext, this);
        }
    }

    /**
     * Initialize the onboarding view.
     *
     * @param userContext The user context.
     * @param listener    The delegate to handle dismissing the view.
     */
    public void setUpView(UserContext userContext, IOnboardingListener listener) {
        _userContext = userContext;
        _listener = listener;
        initView();
    }

    @Override
    public void skipTapped() {
        dismissPager();
    }

    /**
     * apply() commits the edit asynchronously, so the method returns before the write reaches
     * storage.
     */
    private void setOnboardingComplete(String completeVersion) {
        SharedPreferences sharedPref = getContext().getApplicationContext().getSharedPreferences(KEY_ONBOARDING_COMPLETE_VERSION_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPref.edit();
        prefEditor.putString(KEY_ONBOARDING_COMPLETE_VERSION_KEY, completeVersion);
        prefEditor.apply();
    }

    /**
     * Check if onboarding has been completed to be not displayed again
     *
     * @param context     The context for shared prefs.
     * @param userContext The userContext for org info.
     * @return If onboarding is suppressed for the organization or has been completed on this device before
     */
    public static boolean isOnboardingComplete(Context context, UserContext userContext) {

        // Organization-level suppression wins over any stored marker. The user context and its
        // organization must be non-null here, since neither is checked.
        if (userContext.getOrganization().shouldSuppressHomepageOnboarding(context)) {
            return true;
        }
        SharedPreferences sharedPref =
                context.getApplicationContext().getSharedPreferences(KEY_ONBOARDING_COMPLETE_VERSION_KEY, Context.MODE_PRIVATE);
        // A missing key yields the empty-string default, so only a previously stored marker counts
        // as complete.
        String strSavedCompleteVersion = sharedPref.getString(KEY_ONBOARDING_COMPLETE_VERSION_KEY, "");
        return strSavedCompleteVersion != "";
    }

    private void applyTheme() {
        if (_userContext == null || _userContext.getOrganization() == null) {
            return;
        }
        IPETheme theme = _userContext.getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
    }

    /**
     * All four fragments are created every time, but the selection page is added only for users
     * with proxy subjects. For example, a user without proxies gets three pages: welcome, menu,
     * feed, or feed, menu, welcome in right-to-left order. The context must be an
     * AppCompatActivity, and _userContext must be non-null because hasProxySubjects is called
     * without a check.
     */
    private void setUpAdapter() {
        _adapter = new OnboardingAdapter(((AppCompatActivity) getContext()).getSupportFragmentManager());
        OnboardingWelcomeFragment welcomeFragment = OnboardingWelcomeFragment.getInstance(_userContext, true, false);
        welcomeFragment.setListener(this);
        welcomeFragment.setComponentHost(_componentHost);

        OnboardingMenuFragment menuFragment = OnboardingMenuFragment.getInstance(_userContext, false, false);
        menuFragment.setListener(this);
        menuFragment.setComponentHost(_componentHost);

        // The feed page is marked last only when the selection page will not follow it.
        OnboardingFeedFragment feedFragment = OnboardingFeedFragment.getInstance(_userContext, false, !_userContext.hasProxySubjects());
        feedFragment.setListener(this);
        feedFragment.setComponentHost(_componentHost);

        OnboardingSelectionFragment selectionFragment = OnboardingSelectionFragment.getInstance(_userContext, false, true);
        selectionFragment.setListener(this);
        selectionFragment.setComponentHost(_componentHost);

        if (LocaleUtil.isRightToLeft(getContext())) {
            if (_userContext.hasProxySubjects()) {
                _adapter.addFragment(selectionFragment);
            }
            _adapter.addFragment(feedFragment);
            _adapter.addFragment(menuFragment);
            _adapter.addFragment(welcomeFragment);

        } else {
            _adapter.addFragment(welcomeFragment);
            _adapter.addFragment(menuFragment);
            _adapter.addFragment(feedFragment);

            if (_userContext.hasProxySubjects()) {
                _adapter.addFragment(selectionFragment);
            }
        }
        _pager.setAdapter(_adapter);
    }

    private void setUpDots() {
        // Clearing first keeps a second call from adding a duplicate row of dots.
        _dotContainer.removeAllViews();
        _dotContainer.setVisibility(VISIBLE);

        float pixelDensity = getResources().getDisplayMetrics().density;
        // The multiply applies before the cast, so a density of 2.75 gives 5.5, truncated to 5 pixels.
        int padding = (int) (pixelDensity * 2);
        for (int i = 0; i < _adapter.getCount(); i++) {
            ImageView dot = new ImageView(getContext());

            if (LocaleUtil.isRightToLeft(getContext())) {
                // The dot index is mirrored against the adapter position. For example, with four
                // pages at adapter position 3, dot 0 is filled.
                if (i == _adapter.getCount() - 1 - _currentPosition) {
                    dot.setImageResource(R.drawable.wp_dot_indicator_full);
                } else {
                    dot.setImageResource(R.drawable.wp_dot_indicator_empty);
                }
            } else {
                if (i == _currentPosition) {
                    dot.setImageResource(R.drawable.wp_dot_indicator_full);
                } else {
                    dot.setImageResource(R.drawable.wp_dot_indicator_empty);
                }
            }

            dot.setPadding(padding, padding, padding, padding);
            _dotContainer.addView(dot);
        }
        colorDots();
    }

    private void colorDots() {

        // The description is set before the theme checks, so it updates even without a theme. It
        // uses the logical page number of the page count, e.g. "1" of "4".
        int logicalPosition = LocaleUtil.isRightToLeft(getContext())
                ? _adapter.getCount() - 1 - _currentPosition : _currentPosition;
        _dotContainer.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_onboarding_page_control,
                                                                    Integer.toString(logicalPosition + 1),
                                                                    Integer.toString(_adapter.getCount())));
        // Tinting runs only with a theme. It reads one child per adapter page, so the dot count
        // must match the adapter count, which setUpDots guarantees.
        if (_userContext == null || _userContext.getOrganization() == null) {
            return;
        }
        IPETheme theme = _userContext.getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        for (int i = 0; i < _adapter.getCount(); i++) {
            ImageView dot = (ImageView) _dotContainer.getChildAt(i);
            if (LocaleUtil.isRightToLeft(getContext())) {
                if (i == _adapter.getCount() - 1 - _currentPosition) {
                    // The current page's dot is tinted dark gray and every other dot gray, using
                    // the same mirrored index as setUpDots.
                    dot.setColorFilter(Color.DKGRAY);
                } else {
                    dot.setColorFilter(Color.GRAY);
                }
            } else {
                if (i == _currentPosition) {
                    dot.setColorFilter(Color.DKGRAY);
                } else {
                    dot.setColorFilter(Color.GRAY);
                }
            }

        }
    }

    @Override
    public void next() {
        // Next moves toward the logical end, which is a lower adapter index in right-to-left
        // layouts. The page change itself reaches onPageSelected, which updates the position and
        // the dots.
        if (LocaleUtil.isRightToLeft(getContext())) {

            _pager.setCurrentItem(_currentPosition - 1);

        } else {

            _pager.setCurrentItem(_currentPosition + 1);

        }
    }

    @Override
    public void back() {

        // Back mirrors next: in right-to-left layouts a higher adapter index is the logically
        // earlier page.
        if (LocaleUtil.isRightToLeft(getContext())) {
            _pager.setCurrentItem(_currentPosition + 1);
        } else {
            _pager.setCurrentItem(_currentPosition - 1);

        }
    }

    /**
     * Returns false on the logical first page so the caller can handle the system back press
     * itself. Otherwise it steps back one logical page and reports the press as consumed.
     */
    public boolean handleBackButton() {
        if (LocaleUtil.isRightToLeft(getContext())) {

            if (_pager.getCurrentItem() == (_adapter.getCount() - 1)) {
                return false;
            }

        } else {
            if (_pager.getCurrentItem() == 0) {
                return false;
            }
        }
            back();
        return true;
    }

    @Override
    public void dismissPager() {
        // The completion marker is written before the listener is notified. The listener is told
        // whether the user has proxy subjects, which requires a non-null user context.
        setOnboardingComplete("9.6.2");
        if (_listener != null) {
            _listener.dismissOnboarding(_userContext.hasProxySubjects());
        }
    }

    public int getCurrentPosition() {
        // Clamps the stored position to the last index if the page count has dropped below it, for
        // example after the adapter is rebuilt with fewer pages. This changes the field as well as
        // the return value.
        if (_currentPosition >= _adapter.getCount()) {
            _currentPosition = _adapter.getCount() - 1;
        }
        return _currentPosition;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Reselecting the current page does nothing, which avoids redrawing the dots needlessly.
        if (position != _currentPosition) {

            // The old dot is cleared before _currentPosition is overwritten. For example, moving
            // from 1 to 2 in a four-page left-to-right series empties dot 1 and fills dot 2. In
            // right-to-left layouts, those dots are 2 and 1 instead.
            int prevPositionToSet = getCurrentPosition();
            if (LocaleUtil.isRightToLeft(getContext())) {
                prevPositionToSet = _adapter.getCount() - 1 - prevPositionToSet;
            }

            ImageView prevDot = (ImageView) _dotContainer.getChildAt(prevPositionToSet);
            if (prevDot != null) {
                prevDot.setImageResource(R.drawable.wp_dot_indicator_empty);
            }

            _currentPosition = position;

            int positionToSet = getCurrentPosition();
            if (LocaleUtil.isRightToLeft(getContext())) {
                positionToSet = _adapter.getCount() - 1 - positionToSet;
            }

            ImageView dot = (ImageView) _dotContainer.getChildAt(positionToSet);
            if (dot != null) {
                dot.setImageResource(R.drawable.wp_dot_indicator_full);
            }

            // colorDots recolors every dot and refreshes the page description, then focusSkip
            // gives focus to the header's skip control.
            colorDots();
            _headerView.focusSkip();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void setComponentHost(Context context) {
        // Only hosts that implement IComponentHost are kept. The value is passed to each fragment
        // in setUpAdapter.
        if (context instanceof IComponentHost) {
            _componentHost = (IComponentHost) context;
        }
    }

}
