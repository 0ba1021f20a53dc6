/*
 * Fills the sharedPreferences field of a SettingsActivity from a provider. AndroidInjection.inject
 * in the activity's onCreate ends up calling injectMembers, which asks the provider for a value on
 * every call.
 */
package com.twilio.video.app.ui.settings;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsActivity_MembersInjector implements MembersInjector<SettingsActivity> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public SettingsActivity_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<SettingsActivity> create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new SettingsActivity_MembersInjector(sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(SettingsActivity instance) {
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  /**
   * Sets the package-visible field directly; callers can pass any value, including one not taken
   * from the provider.
   */
  public static void injectSharedPreferences(SettingsActivity instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
