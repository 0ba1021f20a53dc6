/*
 * Dagger factory for the SharedPreferences that DataModule provides from the Application. get()
 * pulls the Application from appProvider and passes it to the static method below, which calls the
 * module and throws NullPointerException on a null result.
 */
package com.twilio.video.app.data;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataModule_ProvideSharedPreferences$app_communityReleaseFactory implements Factory<SharedPreferences> {
  private final DataModule module;

  private final Provider<Application> appProvider;

  public DataModule_ProvideSharedPreferences$app_communityReleaseFactory(DataModule module,
      Provider<Application> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public SharedPreferences get() {
    // The Application is fetched on every call, not at construction, so the provider is resolved
    // only when preferences are needed.
    return provideSharedPreferences$app_communityRelease(module, appProvider.get());
  }

  public static DataModule_ProvideSharedPreferences$app_communityReleaseFactory create(
      DataModule module, Provider<Application> appProvider) {
    return new DataModule_ProvideSharedPreferences$app_communityReleaseFactory(module, appProvider);
  }

  public static SharedPreferences provideSharedPreferences$app_communityRelease(DataModule instance,
      Application app) {
    return Preconditions.checkNotNull(instance.provideSharedPreferences$app_communityRelease(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
