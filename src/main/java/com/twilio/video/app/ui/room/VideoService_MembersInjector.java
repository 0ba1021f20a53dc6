/*
 * Dagger members injector that assigns a VideoService's roomManager field. injectMembers asks the
 * provider for a RoomManager on every call and passes it to the static injectRoomManager, which
 * can also be called directly with a given instance.
 */
package com.twilio.video.app.ui.room;

import com.twilio.video.app.sdk.RoomManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoService_MembersInjector implements MembersInjector<VideoService> {
  private final Provider<RoomManager> roomManagerProvider;

  public VideoService_MembersInjector(Provider<RoomManager> roomManagerProvider) {
    this.roomManagerProvider = roomManagerProvider;
  }

  public static MembersInjector<VideoService> create(
      Provider<RoomManager> roomManagerProvider) {
    return new VideoService_MembersInjector(roomManagerProvider);
  }

  @Override
  public void injectMembers(VideoService instance) {
    injectRoomManager(instance, roomManagerProvider.get());
  }

  /**
   * Writes the field directly, so roomManager must be visible within this package.
   */
  public static void injectRoomManager(VideoService instance, RoomManager roomManager) {
    instance.roomManager = roomManager;
  }
}
