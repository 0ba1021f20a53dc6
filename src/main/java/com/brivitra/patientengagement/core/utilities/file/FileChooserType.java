package com.brivitra.patientengagement.core.utilities.file;

/**
 * The ways a user can pick a file. Each value doubles as the request code of its permission
 * request and of the activity that gets the file.
 */
public enum FileChooserType {
    ImageTaker(2001, true),
    ImageChooser(2002, false),
    VideoTaker(2003, true),
    VideoChooser(2004, false);

    private final int _value;
    private final boolean _needsCamera;

    FileChooserType(int value, boolean needsCamera) {
        _value = value;
        _needsCamera = needsCamera;
    }

    public int getValue() {
        return _value;
    }

    boolean needsCamera() {
        return _needsCamera;
    }

    /**
     * @return the type with this value, or null if there is none.
     */
    public static FileChooserType fromValue(int value) {
        for (FileChooserType type : values()) {
            if (type._value == value) {
                return type;
            }
        }
        return null;
    }
}
