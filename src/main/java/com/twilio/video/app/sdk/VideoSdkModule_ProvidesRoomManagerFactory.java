/*
 * Supplies RoomManager to Dagger's object graph from VideoSdkModule.providesRoomManager, giving it
 * an Application and a VideoClient from its two providers. The VideoClient type is what
 * VideoSdkModule_ProvidesRoomFactoryFactory supplies.
 */
package com.twilio.video.app.sdk;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VideoSdkModule_ProvidesRoomManagerFactory
    implements Factory<RoomManager> {
  private final VideoSdkModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<VideoClient> videoClientProvider;

  public VideoSdkModule_ProvidesRoomManagerFactory(
      final VideoSdkModule module,
      final Provider<Application> applicationProvider,
      final Provider<VideoClient> videoClientProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.videoClientProvider = videoClientProvider;
  }

  public static VideoSdkModule_ProvidesRoomManagerFactory create(
      final VideoSdkModule module,
      final Provider<Application> applicationProvider,
      final Provider<VideoClient> videoClientProvider) {
    return new VideoSdkModule_ProvidesRoomManagerFactory(
        module, applicationProvider, videoClientProvider);
  }

  public static RoomManager providesRoomManager(
      final VideoSdkModule module,
      final Application application,
      final VideoClient videoClient) {
    // A null from the module becomes NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.providesRoomManager(application, videoClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RoomManager get() {
    // The application provider is read first, then the video client provider, on every call, with
    // no caching here.
    return providesRoomManager(module, applicationProvider.get(), videoClientProvider.get());
  }
}
