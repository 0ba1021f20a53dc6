/*
 * Supplies ConnectOptionsFactory to Dagger's object graph through
 * VideoSdkModule.providesConnectOptionsFactory. It keeps the module plus providers for
 * Application, SharedPreferences and TokenService. On each get() it resolves all three and passes
 * them to the static helper, which invokes the module and refuses a null result. The static create
 * builds an instance from the module and providers, and the static helper can be called alone with
 * already-resolved values.
 */
package com.twilio.video.app.sdk;

import android.app.Application;
import android.content.SharedPreferences;

import com.twilio.video.app.data.api.TokenService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VideoSdkModule_ProvidesConnectOptionsFactoryFactory
    implements Factory<ConnectOptionsFactory> {
  private final VideoSdkModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<TokenService> tokenServiceProvider;

  /**
   * Holds the providers unresolved, so building this factory has no side effects on its
   * dependencies.
   */
  public VideoSdkModule_ProvidesConnectOptionsFactoryFactory(
      final VideoSdkModule module,
      final Provider<Application> applicationProvider,
      final Provider<SharedPreferences> sharedPreferencesProvider,
      final Provider<TokenService> tokenServiceProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.tokenServiceProvider = tokenServiceProvider;
  }

  public static VideoSdkModule_ProvidesConnectOptionsFactoryFactory create(
      final VideoSdkModule module,
      final Provider<Application> applicationProvider,
      final Provider<SharedPreferences> sharedPreferencesProvider,
      final Provider<TokenService> tokenServiceProvider) {
    return new VideoSdkModule_ProvidesConnectOptionsFactoryFactory(
        module,
        applicationProvider,
        sharedPreferencesProvider,
        tokenServiceProvider);
  }

  public static ConnectOptionsFactory providesConnectOptionsFactory(
      final VideoSdkModule module,
      final Application application,
      final SharedPreferences sharedPreferences,
      final TokenService tokenService) {
    // checkNotNull throws NullPointerException carrying this message when the module returns null.
    return Preconditions.checkNotNull(
        module.providesConnectOptionsFactory(application, sharedPreferences, tokenService),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ConnectOptionsFactory get() {
    // The three providers are called left to right on every get(), and only after that does the
    // module method run.
    return providesConnectOptionsFactory(
        module,
        applicationProvider.get(),
        sharedPreferencesProvider.get(),
        tokenServiceProvider.get());
  }
}
