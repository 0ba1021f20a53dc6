/*
 * Builds a TokenService by handing the module a VideoAppServiceDelegate, which it pulls from a
 * separate provider when get() runs. The delegate is resolved first, so any failure while building
 * it surfaces before the module's providesTokenService is reached. A null result from the module
 * raises a NullPointerException with a fixed message.
 */
package com.twilio.video.app.data.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VideoAppServiceModule_ProvidesTokenServiceFactory
    implements Factory<TokenService> {
  private final VideoAppServiceModule module;

  private final Provider<VideoAppServiceDelegate> videoAppServiceDelegateProvider;

  public VideoAppServiceModule_ProvidesTokenServiceFactory(
      VideoAppServiceModule module,
      Provider<VideoAppServiceDelegate> videoAppServiceDelegateProvider) {
    this.module = module;
    this.videoAppServiceDelegateProvider = videoAppServiceDelegateProvider;
  }

  public static VideoAppServiceModule_ProvidesTokenServiceFactory create(
      VideoAppServiceModule module,
      Provider<VideoAppServiceDelegate> videoAppServiceDelegateProvider) {
    return new VideoAppServiceModule_ProvidesTokenServiceFactory(
        module, videoAppServiceDelegateProvider);
  }

  public static TokenService providesTokenService(
      VideoAppServiceModule instance, VideoAppServiceDelegate videoAppServiceDelegate) {
    return Preconditions.checkNotNull(
        instance.providesTokenService(videoAppServiceDelegate),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public TokenService get() {
    // The delegate is looked up again on every call, because this factory keeps no instance
    // between calls.
    return providesTokenService(module, videoAppServiceDelegateProvider.get());
  }
}
