/*
 * Dagger subcomponent that injects a RoomActivity; its Factory is what RoomActivityModule puts
 * into the injector map.
 */
package com.twilio.video.app.ui.room;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface RoomActivitySubcomponent extends AndroidInjector<RoomActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<RoomActivity> {
    }
}
