package com.twilio.video.app.util;

/**
 * The build flavor of the video module. This app is built as the community flavor.
 */
public final class BuildConfigUtils {
    public static final String FLAVOR = "community";

    private BuildConfigUtils() {
    }

    public static boolean isInternalFlavor() {
        return "internal".equals(FLAVOR);
    }
}
