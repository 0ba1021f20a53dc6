package com.twilio.video.app.sdk;

import android.app.Application;
import android.content.SharedPreferences;

import com.twilio.video.app.ApplicationScope;
import com.twilio.video.app.data.api.TokenService;

/**
 * The video SDK bindings; the room screen gets its token itself, so the connect options need no
 * token service.
 */
public class VideoSdkModule {

    ConnectOptionsFactory providesConnectOptionsFactory(Application application,
                                                        SharedPreferences sharedPreferences,
                                                        TokenService tokenService) {
        return new ConnectOptionsFactory(sharedPreferences);
    }

    VideoClient providesRoomFactory(Application application, ConnectOptionsFactory connectOptionsFactory) {
        return new VideoClient(application, connectOptionsFactory);
    }

    @ApplicationScope
    RoomManager providesRoomManager(Application application, VideoClient videoClient) {
        return new RoomManager(application, videoClient);
    }
}
