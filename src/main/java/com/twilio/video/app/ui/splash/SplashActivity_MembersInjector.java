/*
 * Fills the authenticator and screenSelector fields of a SplashActivity from two providers. Each
 * injectMembers call asks each provider for a value and sets both fields, authenticator first. The
 * static inject methods set one field each and skip the providers.
 */
package com.twilio.video.app.ui.splash;

import com.twilio.video.app.auth.Authenticator;
import com.twilio.video.app.ui.ScreenSelector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  /**
   * Supplies the value that decides which screen the splash opens.
   */
  private final Provider<Authenticator> authenticatorProvider;

  private final Provider<ScreenSelector> screenSelectorProvider;

  public SplashActivity_MembersInjector(Provider<Authenticator> authenticatorProvider,
      Provider<ScreenSelector> screenSelectorProvider) {
    this.authenticatorProvider = authenticatorProvider;
    this.screenSelectorProvider = screenSelectorProvider;
  }

  /**
   * Static factory with the same arguments as the constructor.
   */
  public static MembersInjector<SplashActivity> create(
      Provider<Authenticator> authenticatorProvider,
      Provider<ScreenSelector> screenSelectorProvider) {
    return new SplashActivity_MembersInjector(authenticatorProvider, screenSelectorProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // Both fields are set before SplashActivity.onCreate reads either of them.
    injectAuthenticator(instance, authenticatorProvider.get());
    injectScreenSelector(instance, screenSelectorProvider.get());
  }

  /**
   * Writes the package-visible field directly; this class shares its package, so it can.
   */
  public static void injectAuthenticator(SplashActivity instance, Authenticator authenticator) {
    instance.authenticator = authenticator;
  }

  public static void injectScreenSelector(SplashActivity instance, ScreenSelector screenSelector) {
    instance.screenSelector = screenSelector;
  }
}
