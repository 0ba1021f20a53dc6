package com.brivitra.patientengagement.homepage.onboarding;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.R;

/**
 * OnboardingWelcomeFragment is the first page in the onboarding series that introduces the user to the app.
 * see also, {@link OnboardingPageFragment}.
 */
public class OnboardingWelcomeFragment extends OnboardingPageFragment {
    /**
     * Instantiate the OnboardingWelcomeFragment with the given parameters.
     *
     * @param userContext The user context;
     * @param isFirst     Whether this is the first page in the series.
     * @param isLast Whether this is the last page in the series.
     */
    public static OnboardingWelcomeFragment getInstance(UserContext userContext, boolean isFirst, boolean isLast) {
        // Arguments go through setArguments rather than fields, so the framework keeps them when
        // it recreates the fragment with the no-argument constructor.
        OnboardingWelcomeFragment fragment = new OnboardingWelcomeFragment();
        Bundle bundle = putArgs(userContext, isFirst,isLast);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected String getTitle() {
        // The strings and the image are read from resources each time they are requested, so they
        // follow the current locale and configuration.
        return getResources().getString(R.string.wp_home_onboarding_welcome_title);
    }

    @Override
    protected String getDescription() {
        return getResources().getString(R.string.wp_home_onboarding_welcome_description);
    }

    @Override
    protected Drawable getImage() {
        return getResources().getDrawable(R.drawable.onboarding_welcome);
    }
}
