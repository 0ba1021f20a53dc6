/*
 * Couples the SDK's connect call to the options factory. Each connect builds fresh options from
 * the current preferences with the given token, room name and tracks, and returns the room object
 * the SDK hands back; the room's progress is then reported to the listener.
 */
package com.twilio.video.app.sdk;

import android.content.Context;

import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.Room;
import com.twilio.video.Video;

/**
 * Connects to a room with the options the preferences give.
 */
public class VideoClient {
    private final Context context;
    private final ConnectOptionsFactory connectOptionsFactory;

    public VideoClient(Context context, ConnectOptionsFactory connectOptionsFactory) {
        this.context = context;
        this.connectOptionsFactory = connectOptionsFactory;
    }

    public Room connect(String token, String roomName, LocalAudioTrack audioTrack,
                        LocalVideoTrack videoTrack, Room.Listener listener) {
        return Video.connect(context,
                connectOptionsFactory.newConnectOptions(token, roomName, audioTrack, videoTrack), listener);
    }
}
