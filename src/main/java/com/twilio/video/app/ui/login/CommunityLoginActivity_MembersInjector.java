/*
 * Fills CommunityLoginActivity's authenticator field from a provider: injectMembers asks the
 * provider for a value on each call and passes it to the static setter, which other code can also
 * call directly.
 */
package com.twilio.video.app.ui.login;

import com.twilio.video.app.auth.Authenticator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CommunityLoginActivity_MembersInjector
    implements MembersInjector<CommunityLoginActivity> {
  private final Provider<Authenticator> authenticatorProvider;

  public CommunityLoginActivity_MembersInjector(Provider<Authenticator> authenticatorProvider) {
    this.authenticatorProvider = authenticatorProvider;
  }

  public static MembersInjector<CommunityLoginActivity> create(
      Provider<Authenticator> authenticatorProvider) {
    return new CommunityLoginActivity_MembersInjector(authenticatorProvider);
  }

  @Override
  public void injectMembers(CommunityLoginActivity instance) {
    injectAuthenticator(instance, authenticatorProvider.get());
  }

  public static void injectAuthenticator(
      CommunityLoginActivity instance, Authenticator authenticator) {
    // Direct field assignment, so this field must not be private in CommunityLoginActivity.
    instance.authenticator = authenticator;
  }
}
