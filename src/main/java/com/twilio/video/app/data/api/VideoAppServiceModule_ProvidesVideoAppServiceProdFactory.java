/*
 * Produces the VideoAppService labelled prod by passing an OkHttpClient from its provider to the
 * module's providesVideoAppServiceProd. It mirrors the dev and stage factories, and only the
 * module method it calls separates them. A null from that method is turned into a
 * NullPointerException instead of being passed on.
 */
package com.twilio.video.app.data.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class VideoAppServiceModule_ProvidesVideoAppServiceProdFactory
    implements Factory<VideoAppService> {
  private final VideoAppServiceModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public VideoAppServiceModule_ProvidesVideoAppServiceProdFactory(
      VideoAppServiceModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static VideoAppServiceModule_ProvidesVideoAppServiceProdFactory create(
      VideoAppServiceModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new VideoAppServiceModule_ProvidesVideoAppServiceProdFactory(
        module, okHttpClientProvider);
  }

  public static VideoAppService providesVideoAppServiceProd(
      VideoAppServiceModule instance, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(
        instance.providesVideoAppServiceProd(okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public VideoAppService get() {
    // The client is fetched per call, so reuse of a single client depends on how its provider is
    // set up.
    return providesVideoAppServiceProd(module, okHttpClientProvider.get());
  }
}
