/*
 * Fills LoginActivity's sharedPreferences and authenticator fields from two providers.
 * injectMembers asks each provider for a value on every call and sets sharedPreferences before
 * authenticator. The static setters assign the fields directly, so those fields must not be
 * private in LoginActivity.
 */
package com.twilio.video.app.ui.login;

import android.content.SharedPreferences;

import com.twilio.video.app.auth.Authenticator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Authenticator> authenticatorProvider;

  public LoginActivity_MembersInjector(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Authenticator> authenticatorProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.authenticatorProvider = authenticatorProvider;
  }

  /**
   * Holds the providers for later injections rather than resolving them now.
   */
  public static MembersInjector<LoginActivity> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Authenticator> authenticatorProvider) {
    return new LoginActivity_MembersInjector(sharedPreferencesProvider, authenticatorProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    // Runs after the preferences step, so if the preferences provider throws, authenticator is
    // never set.
    injectAuthenticator(instance, authenticatorProvider.get());
  }

  public static void injectSharedPreferences(
      LoginActivity instance, SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  public static void injectAuthenticator(LoginActivity instance, Authenticator authenticator) {
    instance.authenticator = authenticator;
  }
}
