/*
 * Registers CommunityLoginActivity's subcomponent with Dagger and maps the CommunityLoginActivity
 * class to that subcomponent's factory, so Dagger Android's lookup by class finds its injector.
 */
package com.twilio.video.app.ui.login;

import dagger.Binds;
import dagger.Module;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = CommunityLoginActivitySubcomponent.class)
public abstract class CommunityLoginActivityModule {

  @Binds
  @IntoMap
  @ClassKey(CommunityLoginActivity.class)
  abstract AndroidInjector.Factory<?> bindYourActivityInjectorFactory(
      CommunityLoginActivitySubcomponent.Factory builder);
}
