/*
 * Dagger subcomponent whose factory builds an injector for a single SplashActivity.
 */
package com.twilio.video.app.ui.splash;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SplashActivitySubcomponent extends AndroidInjector<SplashActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<SplashActivity> {
    }
}
