/*
 * Sets the sharedPreferences field of a BaseSettingsFragment from a provider, which is asked for a
 * value on each injectMembers call. The static injectSharedPreferences is also called by subclass
 * injectors to fill this inherited field.
 */
package com.twilio.video.app.ui.settings;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseSettingsFragment_MembersInjector implements MembersInjector<BaseSettingsFragment> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public BaseSettingsFragment_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<BaseSettingsFragment> create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new BaseSettingsFragment_MembersInjector(sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(BaseSettingsFragment instance) {
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  /**
   * Writes the field directly, which works because it is package-visible and this class shares its
   * package.
   */
  public static void injectSharedPreferences(BaseSettingsFragment instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
