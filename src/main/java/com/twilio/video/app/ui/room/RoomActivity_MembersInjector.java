/*
 * Fills a RoomActivity's injected fields from four Dagger providers. The providers are stored at
 * construction and are asked for values only when injectMembers runs, so each injection gets
 * whatever its provider returns at that moment. The static inject methods each set a single field
 * and can also be called on their own.
 */
package com.twilio.video.app.ui.room;

import android.content.SharedPreferences;

import com.twilio.audioswitch.AudioSwitch;
import com.twilio.video.app.data.api.TokenService;
import com.twilio.video.app.sdk.RoomManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RoomActivity_MembersInjector implements MembersInjector<RoomActivity> {
  private final Provider<TokenService> tokenServiceProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<RoomManager> roomManagerProvider;

  private final Provider<AudioSwitch> audioSwitchProvider;

  public RoomActivity_MembersInjector(
      Provider<TokenService> tokenServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<RoomManager> roomManagerProvider,
      Provider<AudioSwitch> audioSwitchProvider) {
    this.tokenServiceProvider = tokenServiceProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.roomManagerProvider = roomManagerProvider;
    this.audioSwitchProvider = audioSwitchProvider;
  }

  /**
   * Static factory equivalent to the constructor; the argument order must match the constructor's.
   */
  public static MembersInjector<RoomActivity> create(
      Provider<TokenService> tokenServiceProvider,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<RoomManager> roomManagerProvider,
      Provider<AudioSwitch> audioSwitchProvider) {
    return new RoomActivity_MembersInjector(
        tokenServiceProvider,
        sharedPreferencesProvider,
        roomManagerProvider,
        audioSwitchProvider);
  }

  /**
   * Sets the fields in a fixed order: token service, shared preferences, room manager, audio
   * switch. A provider that throws stops injection and leaves the later fields unset.
   */
  @Override
  public void injectMembers(RoomActivity instance) {
    injectTokenService(instance, tokenServiceProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectRoomManager(instance, roomManagerProvider.get());
    injectAudioSwitch(instance, audioSwitchProvider.get());
  }

  /**
   * Writes the package-visible field directly with no null check, so passing null clears it.
   */
  public static void injectTokenService(RoomActivity instance, TokenService tokenService) {
    instance.tokenService = tokenService;
  }

  public static void injectSharedPreferences(RoomActivity instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  public static void injectRoomManager(RoomActivity instance, RoomManager roomManager) {
    instance.roomManager = roomManager;
  }

  public static void injectAudioSwitch(RoomActivity instance, AudioSwitch audioSwitch) {
    instance.audioSwitch = audioSwitch;
  }
}
