/*
 * Registers RoomActivity's subcomponent factory in Dagger's map of AndroidInjector factories,
 * keyed by RoomActivity.class, so that Android injection can find it.
 */
package com.twilio.video.app.ui.room;

import dagger.Binds;
import dagger.Module;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module
public abstract class RoomActivityModule {

    @Binds
    @IntoMap
    @ClassKey(RoomActivity.class)
    abstract AndroidInjector.Factory<?> bindYourActivityInjectorFactory(RoomActivitySubcomponent.Factory builder);
}
