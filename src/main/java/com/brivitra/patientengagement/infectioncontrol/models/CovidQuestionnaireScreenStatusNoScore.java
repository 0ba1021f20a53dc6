package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * Enum used to represent a non-scored screen status
 */
public enum CovidQuestionnaireScreenStatusNoScore {

    /**
     * Each JSON name equals the constant's numeric value, which is also what is parceled.
     */
    @SerializedName("0")
    ScreenedError(0),

    @SerializedName("1")
    ScreenedNoSymptomsOrExposure(1),

    @SerializedName("2")
    ScreenedSymptoms(2),

    @SerializedName("3")
    ScreenedExposure(3),

    @SerializedName("4")
    ScreenedSymptomsAndExposure(4),

    @SerializedName("5")
    ScreenedNoRiskQuestions(5);


    private int _value;

    CovidQuestionnaireScreenStatusNoScore(int value) {
        this._value = value;
    }

    /**
     * Get numeric representation of the non-scored status
     *
     * @return numeric status
     */
    public int getValue() {
        return _value;
    }

    /**
     * Convert provided value to a CovidQuestionnaireScreenStatusNoScore
     *
     * @param value numeric non-scored status value
     *
     * @return non-scored screen status
     */
    public static CovidQuestionnaireScreenStatusNoScore fromValue(int value) {
        // Values must stay unique because the first matching constant is returned.
        for (CovidQuestionnaireScreenStatusNoScore e : values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        // Unmatched numbers give null; CovidPreviousScreening maps that null to ScreenedError when
        // read.
        return null;
    }
}
