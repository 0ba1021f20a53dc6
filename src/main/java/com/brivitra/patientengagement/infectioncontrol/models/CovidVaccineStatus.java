package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps the server's "0" to "4" through SerializedName. Each name must stay equal to the
 * constructor's int so that getValue and fromValue agree.
 */
public enum CovidVaccineStatus {
    @SerializedName("0")
    NotStarted(0),
    @SerializedName("1")
    InProgress(1),
    @SerializedName("2")
    Completed(2),
    @SerializedName("3")
    Unknown(3),
    @SerializedName("4")
    Hidden(4);

    private int _value;

    CovidVaccineStatus(int value) {
        _value = value;
    }

    /**
     * Returns the int value of the covid vaccine status.
     * @return The int that is used to represent the covid vaccine status.
     */
    public int getValue() {
        return _value;
    }

    /**
     * Returns the enum CovidVaccineStatus that represents the parameter int.
     * @param value The int being mapped to the CovidVaccineStatus.
     * @return The CovidVaccineStatus that is mapped with the int.
     */
    public static CovidVaccineStatus fromValue(int value) {
        for (CovidVaccineStatus status : CovidVaccineStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        // Unmatched ints yield null, for example fromValue(5), so callers must handle null.
        return null;
    }
}
