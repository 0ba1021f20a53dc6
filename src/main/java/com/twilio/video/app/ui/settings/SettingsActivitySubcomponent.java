/*
 * Dagger subcomponent whose factory builds an injector for a single SettingsActivity.
 */
package com.twilio.video.app.ui.settings;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface SettingsActivitySubcomponent extends AndroidInjector<SettingsActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<SettingsActivity> {
    }
}
