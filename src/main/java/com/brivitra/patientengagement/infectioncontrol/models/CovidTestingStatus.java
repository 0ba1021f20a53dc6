package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps the server's "0" to "3" through SerializedName. Each name must equal the constructor's
 * int, because parceling uses getValue and fromValue.
 */
public enum CovidTestingStatus {
    @SerializedName("0")
    Unknown(0),
    @SerializedName("1")
    Detected(1),
    @SerializedName("2")
    NotDetected(2),
    @SerializedName("3")
    Pending(3);

    private int _value;

    CovidTestingStatus(int value) {
        _value = value;
    }

    /**
     * Returns the int value of the covid testing status.
     * @return The int that is used to represent the covid testing status.
     */
    public int getValue() {
        return _value;
    }

    /**
     * Returns the enum CovidTestingStatus that represents the parameter int.
     * @param value The int being mapped to the CovidTestingStatus.
     * @return The CovidTestingStatus that is mapped with the int.
     */
    public static CovidTestingStatus fromValue(int value) {
        for (CovidTestingStatus status : CovidTestingStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        // Unmatched ints yield null, for example fromValue(-1), which CovidTestResult relies on
        // for a missing status.
        return null;
    }
}
