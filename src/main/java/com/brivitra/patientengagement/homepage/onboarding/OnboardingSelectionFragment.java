package com.brivitra.patientengagement.homepage.onboarding;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.R;

/**
 * OnboardingSelectionFragment is the last page displayed in the homepage onboarding series and is only shown
 * when the user has proxy subjects.
 * see also, {@link OnboardingPageFragment}.
 */
public class OnboardingSelectionFragment extends OnboardingPageFragment {
    /**
     * Instantiate the OnboardingSelectionFragment with the given parameters.
     *
     * @param userContext The user context.
     * @param isFirst     Whether this is the first page in the series.
     * @param isLast      Whether this is the last page in the series.
     */
    public static OnboardingSelectionFragment getInstance(UserContext userContext, boolean isFirst, boolean isLast) {
        // Arguments go through setArguments rather than fields, so the framework keeps them when
        // it recreates the fragment with the no-argument constructor.
        OnboardingSelectionFragment fragment = new OnboardingSelectionFragment();
        Bundle bundle = putArgs(userContext, isFirst, isLast);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getTitle() {
        // Title and description both come from the proxies strings, which matches this page being
        // added only when the user has proxy subjects.
        return getResources().getString(R.string.wp_home_onboarding_proxies_title);
    }

    @Override
    protected String getDescription() {
        return getResources().getString(R.string.wp_home_onboarding_proxies_description);
    }

    @Override
    protected Drawable getImage() {
        return getResources().getDrawable(R.drawable.onboarding_proxy_selector);
    }
}
