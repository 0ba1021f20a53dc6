package com.brivitra.patientengagement.careteam.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Represents status of provider in their care team, can be no status or hidden.
 */
public enum ProviderCareTeamStatus {

    /**
     * No status.
     */
    @SerializedName("0")
    NoStatus(0),
    /**
     * Hidden status.
     */
    @SerializedName("1")
    Hidden(1);

    /**
     * Kept equal to the "0"/"1" names Gson serializes, so getValue and fromValue agree with the
     * JSON form.
     */
    private int _value; //The integer value representation of this enum

    /**
     * Initializer.
     *
     * @param value The integer value
     */
    ProviderCareTeamStatus(int value) {
        this._value = value;
    }

    /**
     * @return The integer value represented by this enum type
     */
    public int getValue() {
        return _value;
    }

    /**
     * Get the {@link ProviderCareTeamStatus} corresponding to the parameter value
     *
     * @param value The integer values
     * @return The corresponding {@link ProviderCareTeamStatus}. null if the parameter value does not corresponding to any valid status
     */
    public static ProviderCareTeamStatus fromValue(int value) {
        // Returns the first constant with a matching value, so values must stay unique. Any other
        // integer, such as 2 or -1, yields null rather than throwing.
        for (ProviderCareTeamStatus status : values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return null;
    }
}
