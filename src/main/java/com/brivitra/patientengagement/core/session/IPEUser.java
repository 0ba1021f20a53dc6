package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

/**
 * The signed-in user.
 */
public interface IPEUser extends IPEPerson {

    /**
     * @return the user's own patient record, or null when the user is not a patient.
     */
    IPEPatient getPatient();

    boolean hasSecurityPoint(String securityPoint);

    String getToken(TokenType tokenType);

    void setToken(String token, TokenType tokenType);

    String getLocaleString();

    String getDeviceID();

    String getAppID();
}
