/*
 * Supplies OkHttpClient instances to the dependency graph by passing each request on to the
 * module's providesOkHttpClient method. Callers either call get() on an instance built by create,
 * or call the static providesOkHttpClient directly with a module. Both paths throw a
 * NullPointerException if the module returns null.
 */
package com.twilio.video.app.data.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class VideoAppServiceModule_ProvidesOkHttpClientFactory
    implements Factory<OkHttpClient> {
  private final VideoAppServiceModule module;

  public VideoAppServiceModule_ProvidesOkHttpClientFactory(VideoAppServiceModule module) {
    this.module = module;
  }

  public static VideoAppServiceModule_ProvidesOkHttpClientFactory create(
      VideoAppServiceModule module) {
    return new VideoAppServiceModule_ProvidesOkHttpClientFactory(module);
  }

  public static OkHttpClient providesOkHttpClient(VideoAppServiceModule instance) {
    return Preconditions.checkNotNull(
        instance.providesOkHttpClient(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public OkHttpClient get() {
    // No caching happens here, so each call asks the module again.
    return providesOkHttpClient(module);
  }
}
