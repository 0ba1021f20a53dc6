/*
 * Dagger subcomponent that injects LoginActivity; its factory lets dagger-android create one for
 * each activity instance.
 */
package com.twilio.video.app.ui.login;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface LoginActivitySubcomponent extends AndroidInjector<LoginActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<LoginActivity> {
    }
}
