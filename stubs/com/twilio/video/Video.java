// Stand-in for Twilio Video's media SDK (com.twilio.video): the real classes need JNI libraries
// that can't load on this JVM, and the video cloud isn't here.
// The SDK's entry point: log levels and connect.
package com.twilio.video;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

public abstract class Video {
    private static LogLevel logLevel = LogLevel.ERROR;
    private static final Map<LogModule, LogLevel> moduleLogLevels = new EnumMap<>(LogModule.class);

    private Video() {
    }

    public static Room connect(Context context, ConnectOptions connectOptions, Room.Listener roomListener) {
        if (context == null || connectOptions == null || roomListener == null) {
            throw new NullPointerException("context, connectOptions and roomListener must not be null");
        }
        Room room = new Room(context, connectOptions.getRoomName(), roomListener);
        room.connect(connectOptions);
        return room;
    }

    public static synchronized void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static synchronized void setModuleLogLevel(LogModule module, LogLevel level) {
        moduleLogLevels.put(module, level);
    }
}
