package com.brivitra.patientengagement.homepage.onboarding;

/**
 * showAlert is passed by the caller so the implementer can decide how to dismiss.
 */
public interface IOnboardingListener {

    /***
     * Method triggered when onboarding should be dismissed so the implementing class can react to it.
     */
    void dismissOnboarding(boolean showAlert);
}
