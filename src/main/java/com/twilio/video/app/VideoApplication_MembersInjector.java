/*
 * Fills the two @Inject fields of a VideoApplication from providers. injectMembers reads each
 * provider once and assigns the injector first, then the tree. Each static inject method writes
 * one public field directly and can be used alone.
 */
package com.twilio.video.app;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

import timber.log.Timber;

public final class VideoApplication_MembersInjector implements MembersInjector<VideoApplication> {
  private final Provider<DispatchingAndroidInjector<Object>> dispatchingAndroidInjectorProvider;

  private final Provider<Timber.Tree> treeProvider;

  public VideoApplication_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> dispatchingAndroidInjectorProvider,
      Provider<Timber.Tree> treeProvider) {
    this.dispatchingAndroidInjectorProvider = dispatchingAndroidInjectorProvider;
    this.treeProvider = treeProvider;
  }

  public static MembersInjector<VideoApplication> create(
      Provider<DispatchingAndroidInjector<Object>> dispatchingAndroidInjectorProvider,
      Provider<Timber.Tree> treeProvider) {
    return new VideoApplication_MembersInjector(dispatchingAndroidInjectorProvider, treeProvider);
  }

  @Override
  public void injectMembers(VideoApplication instance) {
    // VideoApplication.androidInjector() returns this field, so it gives null until injectMembers
    // has run.
    injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorProvider.get());
    injectTree(instance, treeProvider.get());
  }

  public static void injectDispatchingAndroidInjector(
      VideoApplication instance, DispatchingAndroidInjector<Object> dispatchingAndroidInjector) {
    instance.dispatchingAndroidInjector = dispatchingAndroidInjector;
  }

  public static void injectTree(VideoApplication instance, Timber.Tree tree) {
    // A plain assignment: a second injection replaces the tree already held, and a null value is
    // stored as it is.
    instance.tree = tree;
  }
}
