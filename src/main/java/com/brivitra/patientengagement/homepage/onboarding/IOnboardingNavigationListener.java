package com.brivitra.patientengagement.homepage.onboarding;

/**
 * OnboardingNavigationControlView forwards each button tap here, but only once a listener has been
 * set.
 */
public interface IOnboardingNavigationListener {

    /***
     * Method triggered when the back button is pressed in the onboarding navigation control view.
     */
    void backTapped();

    /***
     * Method triggered when the next button is pressed in the onboarding navigation control view.
     */
    void nextTapped();

    /***
     * Method triggered when the play button is pressed in the onboarding navigation control view.
     */
    void playTapped();
}
