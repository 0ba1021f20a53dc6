/*
 * Carries the server's reply to a two-factor contact-info verification, read by Gson, and turns
 * its flags into user-facing text from string resources. The title and message methods are meant
 * to be shown together, and only the must-logout case has a title.
 */
package com.brivitra.patientengagement.authentication.models;

import android.content.Context;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.google.gson.annotations.SerializedName;

public class VerifyTwoFactorContactInfoResponse {

    @SerializedName("PasswordVerified")
    private boolean _passwordVerified;

    @SerializedName("Success")
    private boolean _success;

    @SerializedName("PhoneInvalid")
    private boolean _phoneInvalid;

    @SerializedName("EmailInvalid")
    private boolean _emailInvalid;

    @SerializedName("MustLogout")
    private boolean _mustLogout;

    public boolean wasSuccessful() {
        return _success;
    }

    public boolean wasPasswordVerified() {
        return _passwordVerified;
    }

    public boolean wasPhoneInvalid() {
        return _phoneInvalid;
    }

    public boolean wasEmailInvalid() {
        return _emailInvalid;
    }

    public boolean mustLogout() {
        return _mustLogout;
    }

    /**
     * Returns an empty string rather than null when no logout is required, so callers test for an
     * empty title.
     */
    public String getTitleForErrorMessage(Context context) {
        if (mustLogout()) {
            return context.getString(R.string.wp_two_factor_error_must_logout_title);
        }
        return "";
    }

    /**
     * Flags are checked in priority order: must-logout, then invalid email, then invalid phone. A
     * reply with both email and phone invalid therefore reports only the email, and the success
     * flag is never consulted here.
     */
    public String getErrorMessage(Context context, TwoFactorWorkflow workflow) {
        if (mustLogout()) {
            return context.getString(R.string.wp_two_factor_error_must_logout_message_password);
        } else if (wasEmailInvalid()) {
            return context.getString(R.string.wp_two_factor_error_invalid_email);
        } else if (wasPhoneInvalid()) {
            return context.getString(R.string.wp_two_factor_error_invalid_phone);
        }
        // An unverified password is reported only on post-login workflows; elsewhere it falls
        // through to the generic unknown-error text. The workflow must be non-null when this line
        // is reached.
        if (!wasPasswordVerified() && workflow.isPostLoginWorkflow()) {
            return context.getString(R.string.wp_two_factor_error_incorrect_password);
        }
        return context.getString(R.string.wp_two_factor_error_unknown);
    }
}
