package com.brivitra.patientengagement.homepage.onboarding;

/**
 * OnboardingHeaderView calls this only after a listener has been set through setUpContent.
 */
public interface IOnboardingHeaderListener {

    /***
     * Method triggered when the skip button is pressed in the onboarding pager header.
     */
    void skipTapped();
}
