/*
 * Supplies the VideoClient to Dagger's object graph by calling
 * CommunityVideoSdkModule.providesRoomFactory with an Application and a ConnectOptionsFactory
 * drawn from its two providers. Each get() resolves both providers and then goes through the
 * static helper, which rejects a null result from the module.
 */
package com.twilio.video.app.sdk;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CommunityVideoSdkModule_ProvidesRoomFactoryFactory
    implements Factory<VideoClient> {
  private final CommunityVideoSdkModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<ConnectOptionsFactory> connectOptionsFactoryProvider;

  public CommunityVideoSdkModule_ProvidesRoomFactoryFactory(
      final CommunityVideoSdkModule module,
      final Provider<Application> applicationProvider,
      final Provider<ConnectOptionsFactory> connectOptionsFactoryProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.connectOptionsFactoryProvider = connectOptionsFactoryProvider;
  }

  public static CommunityVideoSdkModule_ProvidesRoomFactoryFactory create(
      final CommunityVideoSdkModule module,
      final Provider<Application> applicationProvider,
      final Provider<ConnectOptionsFactory> connectOptionsFactoryProvider) {
    return new CommunityVideoSdkModule_ProvidesRoomFactoryFactory(
        module, applicationProvider, connectOptionsFactoryProvider);
  }

  public static VideoClient providesRoomFactory(
      final CommunityVideoSdkModule module,
      final Application application,
      final ConnectOptionsFactory connectOptionsFactory) {
    // If the module returns null, checkNotNull throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.providesRoomFactory(application, connectOptionsFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public VideoClient get() {
    // Both providers are called again on every get(), so whether the same VideoClient comes back
    // each time depends on the module and those providers, not on this class.
    return providesRoomFactory(
        module, applicationProvider.get(), connectOptionsFactoryProvider.get());
  }
}
