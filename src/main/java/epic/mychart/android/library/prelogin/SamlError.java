package epic.mychart.android.library.prelogin;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

/**
 * Defines errors returned when using SAML authentication.
 */
public enum SamlError {
    /**
     * The empty message makes getErrorMessageWithCode return an empty string for success.
     */
    SUCCESS(0) {
        @Override
        public String getErrorMessage(Context ctx) { return ""; }
    },
    /**
     * Constants without an override, like this one, use the default message below.
     */
    PENDING(1),
    INVALID_CONFIGURATION(2),
    CONFIGURATION_ABSENT(3),
    INVALID_CREDENTIAL(4),
    SESSION_EXPIRED(5) {
        @Override
        public String getErrorMessage(Context ctx) { return ctx.getString(R.string.wp_prelogin_saml_error_session_expire); }
    },
    REPLAY_ATTACK(6) {
        @Override
        public String getErrorMessage(Context ctx) { return ctx.getString(R.string.wp_prelogin_saml_error_replay_attack); }
    },
    UNKNOWN_ERROR(7),
    NO_PATIENT_ACCOUNT(8) {
        @Override
        public String getErrorMessage(Context ctx) { return ctx.getString(R.string.wp_prelogin_saml_error_no_account); }
    },
    NO_MYCHART_ACCOUNT(9) {
        @Override
        public String getErrorMessage(Context ctx) { return ctx.getString(R.string.wp_prelogin_saml_error_no_account); }
    },
    NO_LOGIN_TOKEN(10),
    INVALID_IDP(11),
    PATIENT_ON_OTHER_DEPLOYMENT(12),
    DB_IN_SRO(13) {
        @Override
        public String getErrorMessage(Context ctx) { return ctx.getString(R.string.wp_prelogin_saml_error_readonly); }
    },
    LOGIN_FAILURE(14) {
        @Override
        public String getErrorMessage(Context ctx) { return ctx.getString(R.string.wp_prelogin_saml_error_login_failure); }
    },
    PASSWORD_EXPIRED(15),
    LOGIN_INACTIVE(16) {
        @Override
        public String getErrorMessage(Context ctx) { return ctx.getString(R.string.wp_prelogin_saml_error_login_inactive); }
    },
    LOGIN_DELETED(17) {
        @Override
        public String getErrorMessage(Context ctx) { return ctx.getString(R.string.wp_login_alert_login_deleted_error); }
    },
    LOGIN_EXPIRED(18) {
        @Override
        public String getErrorMessage(Context ctx) { return ctx.getString(R.string.wp_login_alert_login_expired_error); }
    },
    UNAUTHORIZED_WEB_SITE(19) {
        @Override
        public String getErrorMessage(Context ctx) { return ctx.getString(R.string.wp_prelogin_saml_error_unauthorized_website); }
    },
    NON_HOME_ACCESS(20) {
        @Override
        public String getErrorMessage(Context ctx) { return ctx.getString(R.string.wp_prelogin_saml_error_non_home_access); }
    },
    REHOME_OR_MERGE_IN_PROGRESS(21) {
        @Override
        public String getErrorMessage(Context ctx) { return ctx.getString(R.string.wp_prelogin_saml_error_rehome_or_merge_in_progress); }
    },
    REMOTELY_AUTHORIZED(22),
    REMOTE_AUTHORIZATION_FAILED(23) {
        @Override
        public String getErrorMessage(Context ctx) { return ctx.getString(R.string.wp_prelogin_saml_error_remote_authorization_failed); }
    },
    PROXY_ACCOUNT_ONLY(24) {
        @Override
        public String getErrorMessage(Context ctx) { return ctx.getString(R.string.wp_login_alert_proxy_account_only_error); }
    },
    MAXIMUM_ATTEMPTS_EXCEEDED(25) {
        @Override
        public String getErrorMessage(Context ctx) { return ctx.getString(R.string.wp_login_alert_maximum_attampts_exceeded_error); }
    },
    SAME_DEPLOYMENT_PROXY_LOGIN(26),
    ;

    private final int value;

    SamlError(int value) {
        this.value = value;
    }

    public int getValue() { return value; }

    /**
     * Unrecognized codes map to UNKNOWN_ERROR (7). The scan returns the first match, so codes must
     * stay unique.
     */
    public static SamlError toSamlError(int value) {
        for(SamlError e : values()) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return SamlError.UNKNOWN_ERROR;
    }

    /**
     * Get the error message description for a SAML error.  Defaults to a generic failure message.  Specific
     * constants override this method to get the appropriate message.
     * @param ctx The context used to get the error message from resources.
     * @return A description for the given error.
     */
    public String getErrorMessage(Context ctx) { return ctx.getString(R.string.wp_prelogin_saml_error_default); }

    /**
     * Get the error message description for a SAML error and append the error code in the message.
     * @param ctx The context used to get the error message from resources.
     * @return A description for the given error with the error code in the message
     */
    public String getErrorMessageWithCode(Context ctx) {
        String errMsg = getErrorMessage(ctx);
        // A blank message yields an empty result rather than a bare code.
        if (StringUtils.isNullOrWhiteSpace(errMsg)) {
            return "";
        }
        // The format gets the message first and the numeric code second; LOGIN_FAILURE passes its
        // message and 14.
        return String.format(ctx.getString(R.string.wp_prelogin_saml_error_code), errMsg, value);
    }
}
