/*
 * Dagger subcomponent that injects one CommunityLoginActivity; its Factory builds the subcomponent
 * from the activity instance being injected.
 */
package com.twilio.video.app.ui.login;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface CommunityLoginActivitySubcomponent extends AndroidInjector<CommunityLoginActivity> {
  @Subcomponent.Factory
  interface Factory extends AndroidInjector.Factory<CommunityLoginActivity> {}
}
