/*
 * Supplies SecurePreferences to Dagger's object graph by passing an Application and a
 * SharedPreferences, each from its own provider, to SecurityModule.providesSecurePreferences.
 * get() resolves both providers on every call and routes through the static helper, which refuses
 * a null result from the module. create and the static helper let callers build the factory, or
 * call the module directly.
 */
package com.twilio.video.app.security;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SecurityModule_ProvidesSecurePreferencesFactory
    implements Factory<SecurePreferences> {
  private final SecurityModule module;

  private final Provider<Application> appProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public SecurityModule_ProvidesSecurePreferencesFactory(
      final SecurityModule module,
      final Provider<Application> appProvider,
      final Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static SecurityModule_ProvidesSecurePreferencesFactory create(
      final SecurityModule module,
      final Provider<Application> appProvider,
      final Provider<SharedPreferences> preferencesProvider) {
    return new SecurityModule_ProvidesSecurePreferencesFactory(
        module, appProvider, preferencesProvider);
  }

  public static SecurePreferences providesSecurePreferences(
      final SecurityModule module,
      final Application app,
      final SharedPreferences preferences) {
    // If the module returns null, NullPointerException is thrown with this message.
    return Preconditions.checkNotNull(
        module.providesSecurePreferences(app, preferences),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SecurePreferences get() {
    // appProvider is called before preferencesProvider, and both are called again on each get().
    return providesSecurePreferences(
        module, appProvider.get(), preferencesProvider.get());
  }
}
