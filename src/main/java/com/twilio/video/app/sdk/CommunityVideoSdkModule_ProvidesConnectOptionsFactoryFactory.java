/*
 * Supplies ConnectOptionsFactory to Dagger's object graph by delegating to
 * CommunityVideoSdkModule.providesConnectOptionsFactory. An instance holds the module and three
 * providers. Each get() pulls an Application, a SharedPreferences and a TokenService from those
 * providers and hands them to the static helper, which calls the module and rejects a null result.
 * The static create and providesConnectOptionsFactory let callers build the factory, or call the
 * module directly, without holding an instance.
 */
package com.twilio.video.app.sdk;

import android.app.Application;
import android.content.SharedPreferences;

import com.twilio.video.app.data.api.TokenService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CommunityVideoSdkModule_ProvidesConnectOptionsFactoryFactory
    implements Factory<ConnectOptionsFactory> {
  private final CommunityVideoSdkModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<TokenService> tokenServiceProvider;

  /**
   * Only stores the providers and does not call them, so no dependency is resolved until get()
   * runs.
   */
  public CommunityVideoSdkModule_ProvidesConnectOptionsFactoryFactory(
      final CommunityVideoSdkModule module,
      final Provider<Application> applicationProvider,
      final Provider<SharedPreferences> sharedPreferencesProvider,
      final Provider<TokenService> tokenServiceProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.tokenServiceProvider = tokenServiceProvider;
  }

  public static CommunityVideoSdkModule_ProvidesConnectOptionsFactoryFactory create(
      final CommunityVideoSdkModule module,
      final Provider<Application> applicationProvider,
      final Provider<SharedPreferences> sharedPreferencesProvider,
      final Provider<TokenService> tokenServiceProvider) {
    return new CommunityVideoSdkModule_ProvidesConnectOptionsFactoryFactory(
        module,
        applicationProvider,
        sharedPreferencesProvider,
        tokenServiceProvider);
  }

  public static ConnectOptionsFactory providesConnectOptionsFactory(
      final CommunityVideoSdkModule module,
      final Application application,
      final SharedPreferences sharedPreferences,
      final TokenService tokenService) {
    // A null return from the module makes checkNotNull throw NullPointerException with this
    // message instead of letting null into the graph.
    return Preconditions.checkNotNull(
        module.providesConnectOptionsFactory(application, sharedPreferences, tokenService),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ConnectOptionsFactory get() {
    // Java evaluates arguments left to right, so the application, preferences and token service
    // providers are asked in that order, once per get() call, before the module method runs.
    return providesConnectOptionsFactory(
        module,
        applicationProvider.get(),
        sharedPreferencesProvider.get(),
        tokenServiceProvider.get());
  }
}
