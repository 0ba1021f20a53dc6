/*
 * Dagger module that declares VideoServiceSubcomponent and binds its factory into dagger-android's
 * injector map under the VideoService key.
 */
package com.twilio.video.app.ui.room;

import dagger.Binds;
import dagger.Module;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = VideoServiceSubcomponent.class)
public abstract class VideoServiceModule {

    @Binds
    @IntoMap
    @ClassKey(VideoService.class)
    abstract AndroidInjector.Factory<?> bindYourServiceInjectorFactory(VideoServiceSubcomponent.Factory builder);
}
