/*
 * Dagger subcomponent for injecting a VideoService, built through its nested Factory.
 */
package com.twilio.video.app.ui.room;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface VideoServiceSubcomponent extends AndroidInjector<VideoService> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<VideoService> {
    }
}
