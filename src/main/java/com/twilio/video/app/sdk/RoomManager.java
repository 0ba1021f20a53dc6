/*
 * Connects through VideoClient with its own fixed listener. That listener keeps the room field
 * current, starts VideoService on connect and stops it on disconnect, then forwards each event to
 * the listener the screen passed. The screen's listener is replaced on every connect while the
 * inner one stays the same, so the service start and stop follow the room whichever screen is
 * attached.
 */
package com.twilio.video.app.sdk;

import android.content.Context;
import android.content.Intent;

import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.RemoteParticipant;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.app.ui.room.VideoService;

/**
 * Holds the one room of the app. While it is connected VideoService runs, so the call goes on
 * when the room screen is in the background; the screen gets the room's events.
 */
public class RoomManager {
    private final Context context;
    private final VideoClient videoClient;
    /**
     * Set as soon as connect is called, before the connection succeeds, and cleared on connect
     * failure or disconnect, so a non-null value means connecting or connected.
     */
    private Room room;
    /**
     * Only the listener from the most recent connect receives events. It may be null, in which
     * case events are still handled here but not forwarded.
     */
    private Room.Listener listener;

    public RoomManager(Context context, VideoClient videoClient) {
        this.context = context;
        this.videoClient = videoClient;
    }

    public Room getRoom() {
        return room;
    }

    public void connect(String token, String roomName, LocalAudioTrack audioTrack,
                        LocalVideoTrack videoTrack, Room.Listener listener) {
        this.listener = listener;
        // connect() returns the room at once; the outcome arrives later through roomListener.
        room = videoClient.connect(token, roomName, audioTrack, videoTrack, roomListener);
    }

    public void disconnect() {
        // Only asks the room to disconnect; the field is cleared and the service stopped later, in
        // onDisconnected.
        if (room != null) room.disconnect();
    }

    private final Room.Listener roomListener = new Room.Listener() {
        @Override
        public void onConnected(Room room) {
            // The service is started before the screen is told, so the call keeps running even if
            // the screen reacts by leaving the foreground.
            context.startService(new Intent(context, VideoService.class));
            if (listener != null) listener.onConnected(room);
        }

        @Override
        public void onConnectFailure(Room room, TwilioException twilioException) {
            RoomManager.this.room = null;
            if (listener != null) listener.onConnectFailure(room, twilioException);
        }

        @Override
        public void onDisconnected(Room room, TwilioException twilioException) {
            // Cleared before the screen is told, so a connect made from inside the callback keeps
            // its new room.
            RoomManager.this.room = null;
            context.stopService(new Intent(context, VideoService.class));
            if (listener != null) listener.onDisconnected(room, twilioException);
        }

        @Override
        public void onParticipantConnected(Room room, RemoteParticipant remoteParticipant) {
            if (listener != null) listener.onParticipantConnected(room, remoteParticipant);
        }

        @Override
        public void onParticipantDisconnected(Room room, RemoteParticipant remoteParticipant) {
            if (listener != null) listener.onParticipantDisconnected(room, remoteParticipant);
        }
    };
}
