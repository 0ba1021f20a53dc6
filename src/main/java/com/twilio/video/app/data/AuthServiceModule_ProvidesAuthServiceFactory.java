/*
 * Dagger factory for the Retrofit AuthService. get() takes the OkHttpClient from its provider and
 * passes it to the static providesAuthService, which has the module build the service and throws
 * NullPointerException if it returns null.
 */
package com.twilio.video.app.data;

import com.twilio.video.app.data.api.AuthService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AuthServiceModule_ProvidesAuthServiceFactory implements Factory<AuthService> {
  private final AuthServiceModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public AuthServiceModule_ProvidesAuthServiceFactory(AuthServiceModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public AuthService get() {
    // Nothing is cached here and the module makes a new Retrofit each time, so repeated calls give
    // separate service proxies.
    return providesAuthService(module, okHttpClientProvider.get());
  }

  public static AuthServiceModule_ProvidesAuthServiceFactory create(AuthServiceModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new AuthServiceModule_ProvidesAuthServiceFactory(module, okHttpClientProvider);
  }

  public static AuthService providesAuthService(AuthServiceModule instance,
      OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(instance.providesAuthService(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
