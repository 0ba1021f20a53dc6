/*
 * Supplies the VideoClient to Dagger's object graph from VideoSdkModule.providesRoomFactory, using
 * an Application and a ConnectOptionsFactory drawn from its providers. get() resolves both, then
 * calls the static helper, which rejects a null result from the module.
 */
package com.twilio.video.app.sdk;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VideoSdkModule_ProvidesRoomFactoryFactory
    implements Factory<VideoClient> {
  private final VideoSdkModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<ConnectOptionsFactory> connectOptionsFactoryProvider;

  public VideoSdkModule_ProvidesRoomFactoryFactory(
      final VideoSdkModule module,
      final Provider<Application> applicationProvider,
      final Provider<ConnectOptionsFactory> connectOptionsFactoryProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.connectOptionsFactoryProvider = connectOptionsFactoryProvider;
  }

  public static VideoSdkModule_ProvidesRoomFactoryFactory create(
      final VideoSdkModule module,
      final Provider<Application> applicationProvider,
      final Provider<ConnectOptionsFactory> connectOptionsFactoryProvider) {
    return new VideoSdkModule_ProvidesRoomFactoryFactory(
        module, applicationProvider, connectOptionsFactoryProvider);
  }

  public static VideoClient providesRoomFactory(
      final VideoSdkModule module,
      final Application application,
      final ConnectOptionsFactory connectOptionsFactory) {
    // A null return from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.providesRoomFactory(application, connectOptionsFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public VideoClient get() {
    // Each call asks both providers afresh, so any reuse of a VideoClient comes from the module or
    // the providers, not from this class.
    return providesRoomFactory(
        module, applicationProvider.get(), connectOptionsFactoryProvider.get());
  }
}
