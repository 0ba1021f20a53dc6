/*
 * Dagger factory for the OkHttpClient; get() asks AuthServiceModule for a client through the
 * static providesOkHttpClient and rejects null with NullPointerException.
 */
package com.twilio.video.app.data;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class AuthServiceModule_ProvidesOkHttpClientFactory implements Factory<OkHttpClient> {
  private final AuthServiceModule module;

  public AuthServiceModule_ProvidesOkHttpClientFactory(AuthServiceModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    // Not cached here: each call builds a new client with its own connection pool and the module's
    // timeouts.
    return providesOkHttpClient(module);
  }

  public static AuthServiceModule_ProvidesOkHttpClientFactory create(AuthServiceModule module) {
    return new AuthServiceModule_ProvidesOkHttpClientFactory(module);
  }

  public static OkHttpClient providesOkHttpClient(AuthServiceModule instance) {
    return Preconditions.checkNotNull(instance.providesOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
