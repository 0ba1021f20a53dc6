/*
 * Produces the VideoAppService labelled dev by passing an OkHttpClient, taken from its provider,
 * to the module's providesVideoAppServiceDev. It has the same shape as the stage and prod
 * factories, differing only in which module method it calls. That method name is what selects the
 * variant, so it must stay matched to this factory.
 */
package com.twilio.video.app.data.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class VideoAppServiceModule_ProvidesVideoAppServiceDevFactory
    implements Factory<VideoAppService> {
  private final VideoAppServiceModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public VideoAppServiceModule_ProvidesVideoAppServiceDevFactory(
      VideoAppServiceModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static VideoAppServiceModule_ProvidesVideoAppServiceDevFactory create(
      VideoAppServiceModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new VideoAppServiceModule_ProvidesVideoAppServiceDevFactory(
        module, okHttpClientProvider);
  }

  public static VideoAppService providesVideoAppServiceDev(
      VideoAppServiceModule instance, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(
        instance.providesVideoAppServiceDev(okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public VideoAppService get() {
    // The client is requested on each call, so this service gets whatever client instance the
    // provider hands out.
    return providesVideoAppServiceDev(module, okHttpClientProvider.get());
  }
}
