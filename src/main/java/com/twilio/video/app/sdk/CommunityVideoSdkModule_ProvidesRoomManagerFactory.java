/*
 * Supplies RoomManager to Dagger's object graph from CommunityVideoSdkModule.providesRoomManager,
 * feeding it an Application and a VideoClient taken from its two providers. VideoClient is the
 * type that CommunityVideoSdkModule_ProvidesRoomFactoryFactory supplies, so this factory sits at
 * the end of that chain.
 */
package com.twilio.video.app.sdk;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CommunityVideoSdkModule_ProvidesRoomManagerFactory
    implements Factory<RoomManager> {
  private final CommunityVideoSdkModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<VideoClient> videoClientProvider;

  public CommunityVideoSdkModule_ProvidesRoomManagerFactory(
      final CommunityVideoSdkModule module,
      final Provider<Application> applicationProvider,
      final Provider<VideoClient> videoClientProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.videoClientProvider = videoClientProvider;
  }

  public static CommunityVideoSdkModule_ProvidesRoomManagerFactory create(
      final CommunityVideoSdkModule module,
      final Provider<Application> applicationProvider,
      final Provider<VideoClient> videoClientProvider) {
    return new CommunityVideoSdkModule_ProvidesRoomManagerFactory(
        module, applicationProvider, videoClientProvider);
  }

  public static RoomManager providesRoomManager(
      final CommunityVideoSdkModule module,
      final Application application,
      final VideoClient videoClient) {
    // A null from the module ends in NullPointerException with this message, not in a null
    // RoomManager.
    return Preconditions.checkNotNull(
        module.providesRoomManager(application, videoClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RoomManager get() {
    // The application provider is read before the video client provider on each call, and nothing
    // is cached here.
    return providesRoomManager(module, applicationProvider.get(), videoClientProvider.get());
  }
}
