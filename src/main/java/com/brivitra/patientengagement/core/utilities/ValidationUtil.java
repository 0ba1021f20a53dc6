package com.brivitra.patientengagement.core.utilities;

import android.util.Patterns;

/**
 * Input validation helpers.
 */
public final class ValidationUtil {

    private ValidationUtil() {
    }

    /**
     * @return true if the address is a syntactically valid e-mail address.
     */
    public static boolean isValidEmail(CharSequence email) {
        return !StringUtils.isNullOrWhiteSpace(email) && Patterns.EMAIL_ADDRESS.matcher(email.toString().trim()).matches();
    }
}
