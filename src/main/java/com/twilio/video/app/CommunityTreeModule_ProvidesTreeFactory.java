/*
 * Dagger factory for the Timber tree of CommunityTreeModule; get() calls the module through the
 * static providesTree, which rejects null with NullPointerException.
 */
package com.twilio.video.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import timber.log.Timber;

public final class CommunityTreeModule_ProvidesTreeFactory implements Factory<Timber.Tree> {
  private final CommunityTreeModule module;

  public CommunityTreeModule_ProvidesTreeFactory(CommunityTreeModule module) {
    this.module = module;
  }

  @Override
  public Timber.Tree get() {
    // This class caches nothing, so each call yields a new DebugTree.
    return providesTree(module);
  }

  public static CommunityTreeModule_ProvidesTreeFactory create(CommunityTreeModule module) {
    return new CommunityTreeModule_ProvidesTreeFactory(module);
  }

  public static Timber.Tree providesTree(CommunityTreeModule instance) {
    return Preconditions.checkNotNull(instance.providesTree(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
