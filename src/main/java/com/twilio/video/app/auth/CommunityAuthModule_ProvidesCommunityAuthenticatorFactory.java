/*
 * Dagger factory that builds the Authenticator from CommunityAuthModule. The constructor only
 * stores the module and three providers. get() reads SharedPreferences, SecurePreferences and
 * TokenService from them in that order and passes them to the static
 * providesCommunityAuthenticator, which calls the module and throws NullPointerException on a null
 * result.
 */
package com.twilio.video.app.auth;

import android.content.SharedPreferences;

import com.twilio.video.app.data.api.TokenService;
import com.twilio.video.app.security.SecurePreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CommunityAuthModule_ProvidesCommunityAuthenticatorFactory implements Factory<Authenticator> {
  private final CommunityAuthModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<SecurePreferences> securePreferencesProvider;

  private final Provider<TokenService> tokenServiceProvider;

  public CommunityAuthModule_ProvidesCommunityAuthenticatorFactory(CommunityAuthModule module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SecurePreferences> securePreferencesProvider,
      Provider<TokenService> tokenServiceProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.securePreferencesProvider = securePreferencesProvider;
    this.tokenServiceProvider = tokenServiceProvider;
  }

  @Override
  public Authenticator get() {
    // Providers are read on every call, not at construction, and the module builds a fresh
    // CommunityAuthenticator, so two calls give two authenticators.
    return providesCommunityAuthenticator(module, sharedPreferencesProvider.get(), securePreferencesProvider.get(), tokenServiceProvider.get());
  }

  public static CommunityAuthModule_ProvidesCommunityAuthenticatorFactory create(
      CommunityAuthModule module, Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<SecurePreferences> securePreferencesProvider,
      Provider<TokenService> tokenServiceProvider) {
    return new CommunityAuthModule_ProvidesCommunityAuthenticatorFactory(module, sharedPreferencesProvider, securePreferencesProvider, tokenServiceProvider);
  }

  /**
   * Usable directly with ready instances, skipping the providers; get() routes through it too.
   */
  public static Authenticator providesCommunityAuthenticator(CommunityAuthModule instance,
      SharedPreferences sharedPreferences, SecurePreferences securePreferences,
      TokenService tokenService) {
    return Preconditions.checkNotNull(instance.providesCommunityAuthenticator(sharedPreferences, securePreferences, tokenService), "Cannot return null from a non-@Nullable @Provides method");
  }
}
