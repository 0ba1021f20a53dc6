/*
 * Supplies ScreenSelector to Dagger's object graph from CommunityScreenSelectorModule. It needs no
 * providers. Each get() calls the module again, which builds a new CommunityScreenSelector, and
 * then rejects a null result.
 */
package com.twilio.video.app.ui;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CommunityScreenSelectorModule_ProvidesScreenSelectorFactory
    implements Factory<ScreenSelector> {
  private final CommunityScreenSelectorModule module;

  public CommunityScreenSelectorModule_ProvidesScreenSelectorFactory(
      final CommunityScreenSelectorModule module) {
    this.module = module;
  }

  public static CommunityScreenSelectorModule_ProvidesScreenSelectorFactory create(
      final CommunityScreenSelectorModule module) {
    return new CommunityScreenSelectorModule_ProvidesScreenSelectorFactory(module);
  }

  public static ScreenSelector providesScreenSelector(
      final CommunityScreenSelectorModule module) {
    // A null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.providesScreenSelector(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ScreenSelector get() {
    return providesScreenSelector(module);
  }
}
