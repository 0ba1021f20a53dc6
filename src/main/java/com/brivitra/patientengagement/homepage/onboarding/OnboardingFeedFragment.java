package com.brivitra.patientengagement.homepage.onboarding;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.R;

/**
 * Onboarding page whose description and image switch to the mixed variants when the user has proxy
 * subjects.
 */
public class OnboardingFeedFragment extends OnboardingPageFragment {

    /***
     * Creates a new instance of OnboardingFeedFragment
     *
     * @param userContext The user context associated with the current session
     * @param isFirst Defines if the desired page is the first in the sequence
     * @param isLast Defines if the desired page is the last in the sequence
     * @return A new instance of OnboardingFeedFragment
     */
    public static OnboardingFeedFragment getInstance(UserContext userContext, boolean isFirst, boolean isLast) {
        OnboardingFeedFragment fragment = new OnboardingFeedFragment();
        // The values go through fragment arguments, so a recreated fragment reads them again in
        // getArgs.
        Bundle args = putArgs(userContext, isFirst, isLast);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.wp_home_onboarding_feed_title);
    }

    @Override
    protected String getDescription() {
        // Needs a user context from the arguments. getArgs runs before setViewStrings and
        // setImages call this.
        if (_userContext.hasProxySubjects()) {
            return getResources().getString(R.string.wp_home_onboarding_feed_mixed_description);
        }

        return getResources().getString(R.string.wp_home_onboarding_feed_description);
    }

    @Override
    protected Drawable getImage() {
        if (_userContext.hasProxySubjects()) {
            return getResources().getDrawable(R.drawable.onboarding_mixed_feed);
        }

        return getResources().getDrawable(R.drawable.onboarding_feed);
    }
}
