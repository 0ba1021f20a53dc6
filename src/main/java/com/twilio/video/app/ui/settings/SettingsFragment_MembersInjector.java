/*
 * Fills the three injected fields of a SettingsFragment: the sharedPreferences field it inherits,
 * then screenSelector and authenticator. The inherited field is set through
 * BaseSettingsFragment_MembersInjector, so one method writes that field for the base class and for
 * this subclass. Each injectMembers call asks every provider for a value.
 */
package com.twilio.video.app.ui.settings;

import android.content.SharedPreferences;

import com.twilio.video.app.auth.Authenticator;
import com.twilio.video.app.ui.ScreenSelector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  /**
   * Supplies the field declared in BaseSettingsFragment, not in SettingsFragment.
   */
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<ScreenSelector> screenSelectorProvider;

  private final Provider<Authenticator> authenticatorProvider;

  public SettingsFragment_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ScreenSelector> screenSelectorProvider, Provider<Authenticator> authenticatorProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.screenSelectorProvider = screenSelectorProvider;
    this.authenticatorProvider = authenticatorProvider;
  }

  public static MembersInjector<SettingsFragment> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<ScreenSelector> screenSelectorProvider, Provider<Authenticator> authenticatorProvider) {
    return new SettingsFragment_MembersInjector(sharedPreferencesProvider, screenSelectorProvider, authenticatorProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // Setting the base-class field first follows the order of the class hierarchy; the three
    // assignments do not depend on one another.
    BaseSettingsFragment_MembersInjector.injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectScreenSelector(instance, screenSelectorProvider.get());
    injectAuthenticator(instance, authenticatorProvider.get());
  }

  /**
   * Sets the package-visible field directly, without going through a provider.
   */
  public static void injectScreenSelector(SettingsFragment instance, ScreenSelector screenSelector) {
    instance.screenSelector = screenSelector;
  }

  /**
   * Sets the package-visible field directly, without going through a provider.
   */
  public static void injectAuthenticator(SettingsFragment instance, Authenticator authenticator) {
    instance.authenticator = authenticator;
  }
}
