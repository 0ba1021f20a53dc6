/*
 * Binds ScreenSelector to a new ProductionScreenSelector each time providesScreenSelector runs.
 */
package com.twilio.video.app.ui;

import com.twilio.video.app.ApplicationScope;

public class ScreenSelectorModule {
  @SuppressWarnings("WeakerAccess")
  @ApplicationScope
  ScreenSelector providesScreenSelector() {
    return new ProductionScreenSelector();
  };
}
