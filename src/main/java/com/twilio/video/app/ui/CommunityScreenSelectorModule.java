/*
 * Binds ScreenSelector to a new CommunityScreenSelector each time providesScreenSelector runs.
 */
package com.twilio.video.app.ui;

import com.twilio.video.app.ApplicationScope;

public class CommunityScreenSelectorModule {
  @SuppressWarnings("WeakerAccess")
  @ApplicationScope
  ScreenSelector providesScreenSelector() {
    return new CommunityScreenSelector();
  };
}
