package com.brivitra.patientengagement.authentication.enums;

import android.content.Context;

import com.brivitra.patientengagement.authentication.R;
import com.google.gson.annotations.SerializedName;

/**
 * Enum to describe the results of two factor authentication web service calls.
 */
public enum TwoFactorAuthenticationStatus {
    /**
     * Each serialized name must equal its int value so that Gson parsing and fromValue agree. For
     * example, "5" and fromValue(5) both give CodeExpired. Gson maps an unlisted name to null.
     */
    @SerializedName("0")
    Unknown(0),
    @SerializedName("1")
    Success(1),
    @SerializedName("2")
    Failure(2),
    @SerializedName("3")
    AccountDisabled(3),
    @SerializedName("4")
    RecordLocked(4),
    @SerializedName("5")
    CodeExpired(5),
    @SerializedName("6")
    MustLogout(6);

    private int _value;

    TwoFactorAuthenticationStatus(int value) {
        _value = value;
    }

    /**
     * @return Integer value of this enum object.
     */
    public int getValue() {
        return _value;
    }

    /**
     * @param value The int value
     * @return An instance of the enum that relates to the int value. NULL if one cannot be found.
     */
    public static TwoFactorAuthenticationStatus fromValue(int value) {
        // Any value without a constant, such as 7, returns null, so callers must handle null.
        for (TwoFactorAuthenticationStatus status : TwoFactorAuthenticationStatus.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return null;
    }

    /**
     * @param context The context object
     * @return The error title associated with the two factor authentication status.
     */
    public String getTitleForErrorMessage(Context context) {
        // Every status other than MustLogout and AccountDisabled gets an empty string, not null.
        switch (this) {
            case MustLogout:
                return context.getString(R.string.wp_two_factor_error_must_logout_title);
            case AccountDisabled:
                return context.getString(R.string.wp_two_factor_error_account_disabled_title);
            case Failure:
            case CodeExpired:
            default:
                return "";
        }
    }

    /**
     * @param context The context object
     * @param workflow The two factor workflow in question
     * @return The error message associated with this two factor authentication error. Can be changed based on the given two factor workflow.
     */
    public String getErrorMessage(Context context, TwoFactorWorkflow workflow) {
        switch (this) {
            case MustLogout:
                // During enrollment, MustLogout shows the account-disabled message instead of the
                // logout message.
                if (workflow == TwoFactorWorkflow.Enrollment) {
                    return context.getString(R.string.wp_two_factor_error_account_disabled_message);
                } else {
                    return context.getString(R.string.wp_two_factor_error_must_logout_message_code);
                }
            case AccountDisabled:
                return context.getString(R.string.wp_two_factor_error_account_disabled_message);
            case Failure:
                return context.getString(R.string.wp_two_factor_error_wrong_code);
            case CodeExpired:
                return context.getString(R.string.wp_two_factor_error_code_expired);
            // RecordLocked and Success also fall through to the unknown-error message.
            case Unknown:
            default:
                return context.getString(R.string.wp_two_factor_error_unknown);
        }
    }
}
