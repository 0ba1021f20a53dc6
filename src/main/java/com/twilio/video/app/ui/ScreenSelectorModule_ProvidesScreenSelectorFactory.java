/*
 * Supplies ScreenSelector to Dagger's object graph from ScreenSelectorModule, whose method builds
 * a new ProductionScreenSelector per call. get() holds no providers and simply delegates through
 * the static helper.
 */
package com.twilio.video.app.ui;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScreenSelectorModule_ProvidesScreenSelectorFactory
    implements Factory<ScreenSelector> {
  private final ScreenSelectorModule module;

  public ScreenSelectorModule_ProvidesScreenSelectorFactory(
      final ScreenSelectorModule module) {
    this.module = module;
  }

  public static ScreenSelectorModule_ProvidesScreenSelectorFactory create(
      final ScreenSelectorModule module) {
    return new ScreenSelectorModule_ProvidesScreenSelectorFactory(module);
  }

  public static ScreenSelector providesScreenSelector(
      final ScreenSelectorModule module) {
    // checkNotNull turns a null from the module into NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.providesScreenSelector(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ScreenSelector get() {
    return providesScreenSelector(module);
  }
}
