package com.brivitra.patientengagement.authentication.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Enum used to describe the results of a two factor code delivery web service.
 */
public enum TwoFactorDeliveryStatus {
    @SerializedName("0")
    Unknown(0),
    @SerializedName("1")
    CodeDelivered(1),
    @SerializedName("2")
    DeviceTrusted(2),
    @SerializedName("3")
    NoDeliveryMethods(3),
    /**
     * OtherFailure is 99, so the range is not contiguous. For example, fromValue(4) returns null.
     */
    @SerializedName("99")
    OtherFailure(99);

    private int _value;

    TwoFactorDeliveryStatus(int value) {
        _value = value;
    }

    /**
     * @return Integer value of this enum object.
     */
    public int getValue() {
        return _value;
    }

    /**
     *
     * @param value The int value
     * @return An instance of the enum that relates to the int value. NULL if one cannot be found.
     */
    public static TwoFactorDeliveryStatus fromValue(int value) {
        // Any value without a constant returns null, so callers must handle null.
        for (TwoFactorDeliveryStatus status : TwoFactorDeliveryStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return null;
    }
}
