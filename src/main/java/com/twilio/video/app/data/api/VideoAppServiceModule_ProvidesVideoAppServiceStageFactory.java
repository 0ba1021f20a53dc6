/*
 * Produces the VideoAppService labelled stage by passing an OkHttpClient from its provider to the
 * module's providesVideoAppServiceStage. It is built the same way as the dev and prod factories,
 * so a change to one usually belongs in all three. A null from the module method ends in a
 * NullPointerException with a fixed message.
 */
package com.twilio.video.app.data.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class VideoAppServiceModule_ProvidesVideoAppServiceStageFactory
    implements Factory<VideoAppService> {
  private final VideoAppServiceModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public VideoAppServiceModule_ProvidesVideoAppServiceStageFactory(
      VideoAppServiceModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static VideoAppServiceModule_ProvidesVideoAppServiceStageFactory create(
      VideoAppServiceModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new VideoAppServiceModule_ProvidesVideoAppServiceStageFactory(
        module, okHttpClientProvider);
  }

  public static VideoAppService providesVideoAppServiceStage(
      VideoAppServiceModule instance, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(
        instance.providesVideoAppServiceStage(okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public VideoAppService get() {
    // The provider is asked for the client on each call, just before the module method runs.
    return providesVideoAppServiceStage(module, okHttpClientProvider.get());
  }
}
