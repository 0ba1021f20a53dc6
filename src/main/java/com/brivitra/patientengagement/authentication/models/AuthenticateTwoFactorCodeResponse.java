/*
 * Carries the server's answer to a submitted two-factor code, which Gson reads from the JSON key
 * AuthenticationStatus.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.enums.TwoFactorAuthenticationStatus;
import com.google.gson.annotations.SerializedName;

public class AuthenticateTwoFactorCodeResponse {

    @SerializedName("AuthenticationStatus")
    private TwoFactorAuthenticationStatus _authenticationStatus;

    /**
     * Null when the JSON lacks that key.
     */
    public TwoFactorAuthenticationStatus getAuthenticationStatus() {
        return _authenticationStatus;
    }
}
