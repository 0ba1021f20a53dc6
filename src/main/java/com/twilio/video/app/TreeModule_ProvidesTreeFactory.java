/*
 * Adapts TreeModule.providesTree to the Factory interface; get runs the module method again on
 * every call, with no caching.
 */
package com.twilio.video.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import timber.log.Timber;

public final class TreeModule_ProvidesTreeFactory implements Factory<Timber.Tree> {
  private final TreeModule module;

  public TreeModule_ProvidesTreeFactory(TreeModule module) {
    this.module = module;
  }

  @Override
  public Timber.Tree get() {
    return providesTree(module);
  }

  public static TreeModule_ProvidesTreeFactory create(TreeModule module) {
    return new TreeModule_ProvidesTreeFactory(module);
  }

  public static Timber.Tree providesTree(TreeModule instance) {
    // Throws NullPointerException with this message if the module returns null, enforcing the
    // non-null contract.
    return Preconditions.checkNotNull(instance.providesTree(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
