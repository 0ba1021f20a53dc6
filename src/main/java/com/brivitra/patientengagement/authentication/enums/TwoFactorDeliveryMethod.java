package com.brivitra.patientengagement.authentication.enums;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Enum describing the method used to deliver the two factor authentication code.
 */
public enum TwoFactorDeliveryMethod {
    /**
     * Values are strings, not ints. The serialized name and getValue must stay identical for
     * fromValue to match.
     */
    @SerializedName("0")
    None("0"),
    @SerializedName("1")
    Email("1"),
    @SerializedName("2")
    SMS("2");

    private String _value;

    TwoFactorDeliveryMethod(String value) {
        _value = value;
    }

    /**
     * @return The webservice value of this object
     */
    public String getValue() {
        return _value;
    }

    /**
     * @param value The string value that best matches the webservice value of this enum object.
     * @return An instance of the enum that relates to the value. NULL if one cannot be found.
     */
    public static TwoFactorDeliveryMethod fromValue(String value) {
        // An unmatched value, such as "3", returns null.
        for (TwoFactorDeliveryMethod method : TwoFactorDeliveryMethod.values()) {
            if (StringUtils.isEqual(method.getValue(), value)) {
                return method;
            }
        }
        return null;
    }
}
