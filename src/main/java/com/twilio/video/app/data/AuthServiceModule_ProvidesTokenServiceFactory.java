/*
 * Dagger factory for the TokenService. get() reads AuthService and SecurePreferences from their
 * providers, in that order, and hands them to the static providesTokenService. There the module
 * wraps them in a token-fetching lambda, and a null result throws NullPointerException.
 */
package com.twilio.video.app.data;

import com.twilio.video.app.data.api.AuthService;
import com.twilio.video.app.data.api.TokenService;
import com.twilio.video.app.security.SecurePreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AuthServiceModule_ProvidesTokenServiceFactory implements Factory<TokenService> {
  private final AuthServiceModule module;

  private final Provider<AuthService> authServiceProvider;

  private final Provider<SecurePreferences> securePreferencesProvider;

  public AuthServiceModule_ProvidesTokenServiceFactory(AuthServiceModule module,
      Provider<AuthService> authServiceProvider,
      Provider<SecurePreferences> securePreferencesProvider) {
    this.module = module;
    this.authServiceProvider = authServiceProvider;
    this.securePreferencesProvider = securePreferencesProvider;
  }

  @Override
  public TokenService get() {
    // The lambda keeps the two instances read here, but it still reads the passcode from
    // SecurePreferences on every token request.
    return providesTokenService(module, authServiceProvider.get(), securePreferencesProvider.get());
  }

  public static AuthServiceModule_ProvidesTokenServiceFactory create(AuthServiceModule module,
      Provider<AuthService> authServiceProvider,
      Provider<SecurePreferences> securePreferencesProvider) {
    return new AuthServiceModule_ProvidesTokenServiceFactory(module, authServiceProvider, securePreferencesProvider);
  }

  /**
   * Callable directly with ready instances; get() routes through it as well.
   */
  public static TokenService providesTokenService(AuthServiceModule instance,
      AuthService authService, SecurePreferences securePreferences) {
    return Preconditions.checkNotNull(instance.providesTokenService(authService, securePreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
