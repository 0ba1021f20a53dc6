package epic.mychart.android.library.utilities;

import epic.mychart.android.library.general.AuthenticateResponse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class containing several methods used for model-independent validation of passed-in values.
 */
public final class ValidationUtil
{
    /**
     * This class doesn't need to be instantiated, so the constructor is kept private.
     */
    private ValidationUtil()
    {

    }

    /**
     * Validates a credit card number based on the Luhn Algorithm.
     *
     * @param strCardNumber The card number to validate, may or may not contain digits.
     * @return true if the card number is valid, false if it is not.
     */
    public static boolean validateCardNumber(String strCardNumber)
    {
        // strCardNumber must not be null. Spaces and dashes are ignored, so "4111 1111-1111 1111"
        // is read as 16 digits.
        String strDigits = strCardNumber.replaceAll("\\D", ""); // Strip non-digit characters
        int intLength = strDigits.length();
        boolean blnIsEven = false;
        int intSum = 0;

        // Verify the checksum with span multiplier
        for(int intIndex = intLength - 1; intIndex >= 0; intIndex--)
        {
            int intDigit = Integer.parseInt(strDigits.substring(intIndex, intIndex + 1));
            // Every second digit from the right is doubled. A doubled digit is at most 18, so (d %
            // 10) + 1 is the sum of its two digits, e.g. 7 gives 14 and then 5.
            intSum += blnIsEven ? (intDigit *= 2) > 9 ? (intDigit % 10) + 1 : intDigit : intDigit;

            blnIsEven = !blnIsEven;
        }

        // For 79927398713 the sum is 70, so it passes; ending in 4 instead gives 71 and fails.
        return intLength > 0 && intSum % 10 == 0;
    }

    /**
     * Method to verify an email has a valid format. A valid email address must have the form
     * "X0@X1.X2", where X0 is a string of alphabetical and numerical characters, plus the
     * characters !, #, $, %, &, ', *, +, /, =, ?, ^, _, `, {, |, }, ~, and ., X1 is a string of
     * alphabetical and numerical characters, plus the characters '-' and '.', and X2 consists of
     * 2 to 4 alphabetical characters.
     *
     * @param strEmail  The email to validate.
     * @return  True if the email is valid.
     */
    public static boolean validateEmail(String strEmail)
    {
        // When this feature is available, the core validator decides and the pattern below is not
        // used.
        if (Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.NEW_EMAIL_VALIDATE_API))
        {
            return com.brivitra.patientengagement.core.utilities.ValidationUtil.isValidEmail(strEmail);
        }

        Pattern p = Pattern.compile("[A-Z0-9a-z!#$\\%&'*+\\-/=?^_`\\{|\\}~.]" +
                "+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    /**
     * Verifies a phone number has a valid format. A valid phone number for our purposes consists
     * of 7 numbers, an area code, and then can possibly contain 10's digit, with possible spaces or
     * dashes between the parts of the number.
     *
     * @param strPhone  The phone number to validate.
     * @return  True if the number is valid.
     * @deprecated  Perform allow-list like validation instead of block-list (which this method was).
     *              Instead, strip out any unwanted characters (e.g. symbols) and verify the results
     *              are within a specific length.
     */
    @Deprecated
    public static boolean validatePhone(String strPhone)
    {
        // Accepts "+1 (212) 555-0100" and "2125550100"; the area code must start with a digit from
        // 2 to 9.
        Pattern p = Pattern.compile("^[+]?[01]?[- .]?(\\([2-9]\\d{2}\\)|[2-9]\\d{2})[- .]?\\d{3}[- .]?\\d{4}$");
        Matcher m = p.matcher(strPhone);
        return m.matches();
    }
}
