package com.brivitra.patientengagement.authentication.models;

/**
 * Response of TwoFactorAuthentication/UpdateOptInStatus. Its caller only sends the request and reads
 * nothing from the answer.
 */
public class UpdateTwoFactorOptInStatusResponse {
}
