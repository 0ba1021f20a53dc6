package com.brivitra.patientengagement.homepage.onboarding;

/**
 * The last page calls dismissPager() instead of next(). Pages without a listener ignore taps.
 */
public interface IOnboardingPageFragmentListener {

    /***
     * Method for implementing the desired behavior in the onboarding page fragment
     */
    void back();

    /***
     * Method for implementing the desired behavior in the onboarding page fragment
     */
    void next();

    /***
     * Method for implementing the desired behavior in the onboarding page fragment.
     */
    void dismissPager();
}
