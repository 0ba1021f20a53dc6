package epic.mychart.android.library.telemedicine;

/**
 * The streaming state of a video visit: playing, or paused video, audio or both by this side. The
 * value is what the server sends and receives.
 */
public enum VideoStreamStatus {
    Undefined(0),
    Play(1),
    PauseVideoOriginator(2),
    PauseAudioOriginator(3),
    PauseBothOriginator(4);

    private final int _value;

    VideoStreamStatus(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Unknown values give Undefined.
     */
    public static VideoStreamStatus getEnum(int value) {
        for (VideoStreamStatus status : values()) {
            if (status._value == value) {
                return status;
            }
        }
        return Undefined;
    }

    /**
     * Accepts the number or the name (ignoring case). Anything else, including null, gives Undefined.
     */
    public static VideoStreamStatus getEnum(String text) {
        if (text == null) {
            return Undefined;
        }
        try {
            return getEnum(Integer.parseInt(text.trim()));
        } catch (NumberFormatException ex) {
            for (VideoStreamStatus status : values()) {
                if (status.name().equalsIgnoreCase(text.trim())) {
                    return status;
                }
            }
            return Undefined;
        }
    }
}
