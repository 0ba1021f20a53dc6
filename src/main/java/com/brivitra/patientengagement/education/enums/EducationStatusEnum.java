package com.brivitra.patientengagement.education.enums;

import com.google.gson.annotations.SerializedName;

/**
 * The reader's status of an education element. The server and the education web page use the
 * numeric codes 0 to 4, which are also the serialized names.
 */
public enum EducationStatusEnum {
    @SerializedName("0")
    Unread("0"),
    @SerializedName("1")
    Read("1"),
    @SerializedName("2")
    Done("2"),
    @SerializedName("3")
    Hidden("3"),
    @SerializedName("4")
    Question("4");

    private final String _code;

    EducationStatusEnum(String code) {
        _code = code;
    }

    /**
     * @return The status code sent to the server, with a missing status sent as Unread.
     */
    public static String getStatusCode(EducationStatusEnum status) {
        return status == null ? Unread._code : status._code;
    }
}
