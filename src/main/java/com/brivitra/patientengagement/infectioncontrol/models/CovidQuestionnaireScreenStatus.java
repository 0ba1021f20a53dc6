package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * Enum used to represent a screen status
 */
public enum CovidQuestionnaireScreenStatus {

    /**
     * The serialized names are the JSON values Gson maps, and each equals the numeric value, so
     * "3" parses to ScreenedHighRisk.
     */
    @SerializedName("0")
    NotScreened(0),

    @SerializedName("1")
    ScreenedLowRisk(1),

    @SerializedName("2")
    ScreenedMediumRisk(2),

    @SerializedName("3")
    ScreenedHighRisk(3),

    @SerializedName("4")
    ScreenedPositiveTest(4),

    @SerializedName("5")
    ScreenedNoScore(5);

    private int _value;


    CovidQuestionnaireScreenStatus(int value) {
        this._value = value;
    }

    /**
     * Get numeric representation of the status
     *
     * @return numeric status
     */
    public int getValue() {
        return _value;
    }

    /**
     * Convert provided value to a CovidQuestionnaireScreenStatus
     *
     * @param value numeric status value
     *
     * @return screen status
     */
    public static CovidQuestionnaireScreenStatus fromValue(int value) {
        // Linear search over all constants; values must stay unique or the first match wins.
        for (CovidQuestionnaireScreenStatus e : values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        // Unknown values, such as 7, give null rather than a default status.
        return null;
    }
}
